/*
 * A clickable menu button that eases a hover value toward the mouse state on each tick and uses it
 * to blend its colour and slightly enlarge itself when rendered. The caller must call setBounds
 * before tick, click or contains, since every hit test uses those bounds.
 */
package fun.quasaza.ui.mainmenu;

import fun.quasaza.systems.animations.AnimatedFloat;
import fun.quasaza.systems.animations.Easing;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_332;

public final class MainMenuButton {
    private static final int NORMAL=0xFF151515,HOVER=0xFF1F1F1F,ACTIVE=0xFF7F94DD,TEXT=0xFFFFFFFF;
    private final String label,icon;
    private final Runnable action;
    private final boolean active;
    private float x,y,width,height;
    /**
     * Moves toward 1 while hovered and toward 0 otherwise, over 180 ms.
     */
    private final AnimatedFloat hoverAnim=new AnimatedFloat(0f,180L,Easing.OUT_CUBIC);

    public MainMenuButton(String label,String icon,boolean active,Runnable action){this.label=label;this.icon=icon;this.active=active;this.action=action;}
    public void setBounds(float x,float y,float width,float height){this.x=x;this.y=y;this.width=width;this.height=height;}

    public void tick(double mouseX,double mouseY,float frameDelta){
        hoverAnim.setTarget(contains(mouseX,mouseY)?1f:0f);
    }

    public void render(class_332 ctx,float scale,float alpha,float appear){
        // Nearly invisible buttons skip all drawing.
        if(alpha<=0.003f)return;
        float hover=hoverAnim.value();
        int base=active?ACTIVE:NORMAL;
        int hoverBase=active?RenderUtil.lighten(ACTIVE,0.08f):HOVER;
        // Active buttons stay slightly more opaque than normal ones.
        int fill=RenderUtil.withAlpha(RenderUtil.lerpColor(base,hoverBase,hover),alpha*(active?0.98f:0.92f));
        float round=6f*scale;
        // Hover enlarges the button by up to 2.5 %.
        float s=1f+hover*0.025f;
        // The vertical offset applies only to drawing; contains still tests the unmoved, unscaled
        // bounds.
        float rise=MainMenuAnimation.rise(appear,MainMenuAnimation.ITEM_RISE,scale);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0.0F,rise,0.0F);
        // scale around the button centre
        ctx.method_51448().method_46416(x+width*.5f,y+height*.5f,0.0F);
        ctx.method_51448().method_22905(s,s,1.0F);
        ctx.method_51448().method_46416(-(x+width*.5f),-(y+height*.5f),0.0F);
        RenderUtil.drawRoundedRect(ctx,x,y,width,height,round,fill);
        float labelSize=5.8f*scale;
        // Centres the label vertically with a small upward nudge, left-aligned after the padding.
        float labelY=y+(height-CustomFontRenderer.getTextHeight(labelSize,CustomFontRenderer.FontWeight.SEMIBOLD))*.5f-.2f*scale;
        CustomFontRenderer.drawText(ctx,label,x+7.6f*scale,labelY,labelSize,RenderUtil.withAlpha(TEXT,alpha),CustomFontRenderer.FontWeight.SEMIBOLD);
        float iconSize=8f*scale;
        float iconY=y+(height-CustomFontRenderer.getTextHeight(iconSize,CustomFontRenderer.FontWeight.MENU))*.5f-.4f*scale;
        // The icon is right-aligned against the right padding.
        CustomFontRenderer.drawRightText(ctx,icon,x+width-7.2f*scale,iconY,iconSize,RenderUtil.withAlpha(TEXT,alpha),CustomFontRenderer.FontWeight.MENU);
        ctx.method_51448().method_22909();
    }

    /**
     * Runs the action only for a press inside the bounds and reports whether the press was
     * consumed.
     */
    public boolean click(double mouseX,double mouseY){
        if(!contains(mouseX,mouseY))return false;
        action.run();
        return true;
    }

    public boolean contains(double mouseX,double mouseY){
        return mouseX>=x&&mouseX<=x+width&&mouseY>=y&&mouseY<=y+height;
    }
}

/*
 * Draws a flag animation for a named asset from a sprite atlas: frozen on its final frame, or
 * stepped through once after playOnce records a start time that draw later reads and clears.
 * Textures and per-asset flags live in static maps shared by every call.
 */
package fun.quasaza.ui.mainmenu;

import fun.quasaza.utils.render.RenderUtil;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class AnimatedFlagRenderer {
    /**
     * The atlas is 10 columns by 6 rows of 96-pixel frames, which holds exactly the 60 frames.
     */
    private static final int FRAME_SIZE=96,COLUMNS=10,FRAME_COUNT=60,ATLAS_WIDTH=960,ATLAS_HEIGHT=576;
    /**
     * About 16.7 ms per frame, so one play lasts roughly a second.
     */
    private static final long FRAME_NANOS=1_000_000_000L/FRAME_COUNT;
    private static final Map<String,class_2960> TEXTURES=new HashMap<>();
    private static final Map<String,Boolean> FILTERED=new HashMap<>();
    private static final Map<String,Long> PLAY_ONCE=new HashMap<>();
    private AnimatedFlagRenderer(){}

    public static void playOnce(String asset){
        if(asset==null||asset.isBlank())return;
        // Calling again while a play is running restarts it from frame 0.
        PLAY_ONCE.put(asset,System.nanoTime());
    }

    public static void draw(class_332 ctx,String asset,float x,float y,float size,float alpha){
        if(asset==null||asset.isBlank())return;
        class_2960 tex=TEXTURES.computeIfAbsent(asset,a->class_2960.method_60655("enough","textures/language_flags/"+a+".png"));
        // The texture setting is applied only on the first draw of each asset.
        if(FILTERED.putIfAbsent(asset,Boolean.TRUE)==null){
            class_310.method_1551().method_1531().method_4619(tex).method_4527(true,false);
        }
        // without a running animation the last frame is shown
        int frame=FRAME_COUNT-1;
        Long start=PLAY_ONCE.get(asset);
        if(start!=null){
            long elapsed=Math.max(0L,System.nanoTime()-start);
            // For example 0.5 s elapsed gives frame 30, at u = 0, v = 288; the clamp keeps late
            // draws on frame 59, which also ends the play.
            frame=(int)Math.min(FRAME_COUNT-1L,elapsed/FRAME_NANOS);
            if(frame>=FRAME_COUNT-1)PLAY_ONCE.remove(asset);
        }
        int u=(frame%COLUMNS)*FRAME_SIZE,v=(frame/COLUMNS)*FRAME_SIZE;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x,y,0.0F);
        ctx.method_25293(class_1921::method_62277,tex,0,0,u,v,Math.round(size),Math.round(size),FRAME_SIZE,FRAME_SIZE,ATLAS_WIDTH,ATLAS_HEIGHT,RenderUtil.withAlpha(-1,alpha));
        ctx.method_51448().method_22909();
    }
}

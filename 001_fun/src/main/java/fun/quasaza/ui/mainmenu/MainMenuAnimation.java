/*
 * Time-based open animation for the menu: the header and each button ease from 0 to 1 after their
 * own delay, all measured from one shared open timestamp.
 */
package fun.quasaza.ui.mainmenu;

import fun.quasaza.systems.animations.Easing;

public final class MainMenuAnimation {
    private static final long HEADER_DELAY_MS=80L,HEADER_MS=760L,ITEM_DELAY_MS=360L,ITEM_STAGGER_MS=58L,ITEM_MS=520L;
    public static final float HEADER_RISE=18f,ITEM_RISE=12f;
    private long openedAt=System.currentTimeMillis();
    public void restart(){openedAt=System.currentTimeMillis();}
    /**
     * A future timestamp keeps every progress at 0 until the delay passes.
     */
    public void restartDelayed(long delayMs){openedAt=System.currentTimeMillis()+Math.max(0L,delayMs);}
    public float openProgress(){return progress(HEADER_DELAY_MS,HEADER_MS);}
    public float alpha(){return openProgress();}
    public float slideOffset(float scale){return 0f;}
    /**
     * Each button starts 58 ms after the previous one, so index 2 begins at 476 ms.
     */
    public float buttonProgress(int index){return progress(ITEM_DELAY_MS+Math.max(0,index)*ITEM_STAGGER_MS,ITEM_MS);}
    public float buttonAlpha(int index){return buttonProgress(index);}
    /**
     * The offset shrinks from the full scaled distance at progress 0 to none at 1.
     */
    public static float rise(float progress,float distance,float scale){return(1f-progress)*distance*scale;}

    private float progress(long delayMs,long durationMs){
        long local=System.currentTimeMillis()-openedAt-delayMs;
        if(local<=0)return 0f;
        return Easing.OUT_CUBIC.apply(Math.min(1f,(float)local/durationMs));
    }
}

/*
 * Holds string constants for HUD icons, each a single character from the Unicode private use area
 * (U+F200 to U+F214), so they only show as icons when drawn with a font that maps those code
 * points. The class has no state and cannot be instantiated.
 */
package fun.quasaza.utils.font;

public final class HudIcons {

    public static final String KEYBOARD = "\uF200";
    public static final String FLASK = "\uF201";
    public static final String PREVIOUS = "\uF202";
    public static final String PAUSE = "\uF203";
    public static final String NEXT = "\uF204";
    public static final String HEART = "\uF205";
    public static final String USER = "\uF206";
    public static final String CLOSE = "\uF207";
    public static final String LOGO = "\uF208";
    public static final String SERVER = "\uF209";
    public static final String FPS = "\uF20A";
    public static final String PING = "\uF20B";
    public static final String LOCATION = "\uF20C";
    public static final String SPEED = "\uF20D";
    public static final String MODULE_DISABLED = "\uF20E";
    public static final String MODULE_ENABLED = "\uF20F";
    /**
     * CLOCK takes U+F214, after PLAY's U+F213, so every code point in this class stays distinct
     * even though CLOCK is listed earlier.
     */
    public static final String CLOCK = "\uF214";
    public static final String SAVE = "\uF210";
    public static final String BELL = "\uF211";
    public static final String WARNING = "\uF212";
    public static final String PLAY = "\uF213";

    private HudIcons() {
    }
}

/*
 * Maps icon names to single private-use characters from U+F100 to U+F160, for drawing with an icon
 * font. Each constant takes the next code point in listing order. Several names, such as SAVE,
 * CLOSE, PLAY, HEART and USER, also exist in HudIcons with U+F2xx values, so each class must be
 * paired with the font that carries its range. The class only holds constants and has a private
 * constructor.
 */
package fun.quasaza.utils.font;

/**
 * These are compile-time string constants, so the compiler copies each character into the classes
 * that use it. Changing a value here means those callers must be rebuilt.
 */
public final class SolarIcons {

    /**
     * The block runs from U+F100 to U+F160 with no gaps or repeats, 97 values in all. A new icon
     * added at the end would take U+F161 to keep that pattern.
     */
    public static final String VISUAL = "\uF100";
    public static final String WAYPOINT = "\uF101";
    public static final String SETTINGS = "\uF102";
    public static final String UTILS = "\uF103";
    public static final String FRIENDS = "\uF104";
    public static final String BIND = "\uF105";
    public static final String CLIENT = "\uF106";
    public static final String PUZZLE = "\uF107";
    public static final String SEARCH = "\uF108";
    public static final String EVENTS = "\uF109";
    public static final String INVENTORY = "\uF10A";
    public static final String COSMETICS = "\uF10B";
    public static final String MACROS = "\uF10C";
    public static final String BOOK = "\uF10D";
    /**
     * SAVE here is U+F10E while HudIcons.SAVE is U+F210, so the two are separate glyph slots, not
     * aliases.
     */
    public static final String SAVE = "\uF10E";
    public static final String DELETE = "\uF10F";
    public static final String FOLDER = "\uF110";
    public static final String ADD = "\uF111";
    public static final String CLOSE = "\uF112";
    public static final String PLAY = "\uF113";
    public static final String CONNECT = "\uF114";
    public static final String LOCATION = "\uF115";
    public static final String CLOCK = "\uF116";
    public static final String HEART = "\uF117";
    public static final String POTION = "\uF118";
    public static final String COOLDOWN = "\uF119";
    public static final String DRAG = "\uF11A";
    public static final String DOWNLOAD = "\uF11B";
    public static final String UPLOAD = "\uF11C";
    public static final String REFRESH = "\uF11D";
    public static final String FILTER = "\uF11E";
    public static final String SORT = "\uF11F";
    public static final String CHECK = "\uF120";
    public static final String WARNING = "\uF121";
    public static final String INFO = "\uF122";
    public static final String LINK = "\uF123";
    public static final String LOGOUT = "\uF124";
    public static final String HOME = "\uF125";
    public static final String PALETTE = "\uF126";
    public static final String USER = "\uF127";
    public static final String SERVER = "\uF128";
    public static final String GAMEPAD = "\uF129";
    public static final String CHAT = "\uF12A";
    public static final String EDIT = "\uF12B";
    public static final String COPY = "\uF12C";
    /**
     * Arrow and chevron names are not grouped by code point. ARROW_RIGHT, CHEVRON_DOWN and
     * CHEVRON_RIGHT sit at U+F12D to U+F12F, while CHEVRON_LEFT, ARROW_LEFT, ARROW_UP, ARROW_DOWN
     * and CHEVRON_UP come later, at U+F150 to U+F155.
     */
    public static final String ARROW_RIGHT = "\uF12D";
    public static final String CHEVRON_DOWN = "\uF12E";
    public static final String CHEVRON_RIGHT = "\uF12F";
    public static final String MUSIC = "\uF130";
    public static final String GALLERY = "\uF131";
    public static final String CAMERA = "\uF132";
    public static final String LOCK = "\uF133";
    public static final String UNLOCK = "\uF134";
    public static final String BELL = "\uF135";
    public static final String SUN = "\uF136";
    public static final String MOON = "\uF137";
    public static final String SHIELD = "\uF138";
    public static final String KEY = "\uF139";
    public static final String TAG = "\uF13A";
    public static final String STAR = "\uF13B";
    public static final String TARGET = "\uF13C";
    public static final String LIST = "\uF13D";
    public static final String GRID = "\uF13E";
    public static final String WINDOW = "\uF13F";
    /**
     * GLOBAL (U+F140) and NETWORK_GLOBAL (U+F15F) are separate constants with separate code
     * points.
     */
    public static final String GLOBAL = "\uF140";
    public static final String ROCKET = "\uF141";
    public static final String BOX = "\uF142";
    public static final String CODE = "\uF143";
    public static final String MICROPHONE = "\uF144";
    public static final String SPARKLES = "\uF145";
    public static final String LAYERS = "\uF146";
    public static final String PIN = "\uF147";
    public static final String CURSOR = "\uF148";
    public static final String TUNING = "\uF149";
    public static final String MENU = "\uF14A";
    public static final String DATABASE = "\uF14B";
    public static final String ARCHIVE = "\uF14C";
    public static final String DOCUMENT = "\uF14D";
    public static final String BOLT = "\uF14E";
    public static final String GRAPH = "\uF14F";
    public static final String CHEVRON_LEFT = "\uF150";
    public static final String ARROW_LEFT = "\uF151";
    public static final String ARROW_UP = "\uF152";
    public static final String ARROW_DOWN = "\uF153";
    public static final String MINUS = "\uF154";
    public static final String CHEVRON_UP = "\uF155";
    public static final String MORE_HORIZONTAL = "\uF156";
    public static final String LANGUAGE = "\uF157";
    /**
     * DISCORD and TELEGRAM are plain glyph constants, and nothing in this class ties them to a
     * link or an action.
     */
    public static final String DISCORD = "\uF158";
    public static final String TELEGRAM = "\uF159";
    public static final String ROBOT = "\uF15A";
    public static final String MEDAL_RIBBON_STAR = "\uF15B";
    public static final String CHAT_SQUARE_STATS = "\uF15C";
    public static final String FEEDBACK_STAR = "\uF15D";
    public static final String BUG = "\uF15E";
    public static final String NETWORK_GLOBAL = "\uF15F";
    public static final String COPYRIGHT = "\uF160";

    /**
     * The constructor is private so the class stays a pure namespace of constants that is never
     * instantiated.
     */
    private SolarIcons() {
    }
}

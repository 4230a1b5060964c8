package fun.quasaza;

/**
 * EnoughCore uses the literal "quasaza" for its mod container and state directory, so MOD_ID
 * must stay equal to it.
 */
public final class Info {
    public static final String MOD_ID = "quasaza";
    public static final String NAME = "cryem";
    public static final String DISPLAY_NAME = "cryem";
    public static final String VERSION = "2.6";
    public static final String MINECRAFT_VERSION = "1.21.4";
    public static final String WINDOW_TITLE = "cryem 2.6 | t.me/example_channel";
    public static final String DESCRIPTION = "cryem - 1.21.4";
    public static final String CHAT_PREFIX = "cryem \u00bb ";

    private Info() {
    }
}

/*
 * Lists the available emotions with their lookup names, display title, length in frames and
 * looping flag. fromWireName resolves an incoming name to a constant, and durationMs converts the
 * frame count to milliseconds at FRAMES_PER_SECOND.
 */
package fun.quasaza.systems.emotions;

public enum EmotionType {
    ORANGE_JUSTICE("orange_justice", "orange_justice", "Orange Justice", 130, true),
    SIXTY_SEVEN("67", "67", "67", 46, false),
    FLOSS("floss", "floss", "Floss", 32, true),
    GANGNAM_STYLE("gangnam_style", "gangnam_style", "Gangnam Style", 18, true),
    SQUAT_KICK("squat_kick", "squat_kick", "Гопак", 232, true),
    GET_GRIDDY("get_griddy", "get_griddy", "Get Griddy", 121, true),
    NOWKIE_BAKE("nowkie_bake", "nowkie_bake", "Новки", 290, false),
    CRYING("crying", "crying", "Плач", 27, true),
    HYPE("hype", "hype", "Победный танец", 68, true),
    SCUBA("scuba", "scuba", "Scuba", 46, true),
    TWERK("twerk", "twerk", "Твёрк", 14, true),
    TOPLESS("topless", "topless", "Топлес", 15, true),
    L_DANCE("l_dance", "l_dance", "Fortnite", 16, true);

    /**
     * With 20 frames per second each frame lasts 50 ms.
     */
    public static final int FRAMES_PER_SECOND = 20;

    private final String wireName;
    private final String resourceId;
    private final String title;
    private final int durationFrames;
    private final boolean looping;

    EmotionType(String wireName, String resourceId, String title, int durationFrames, boolean looping) {
        this.wireName = wireName;
        this.resourceId = resourceId;
        this.title = title;
        this.durationFrames = durationFrames;
        this.looping = looping;
    }

    public String title() {
        return title;
    }

    public String wireName() {
        return wireName;
    }

    public String resourceId() {
        return resourceId;
    }

    public int durationFrames() {
        return durationFrames;
    }

    /**
     * The multiplication uses long before dividing. For ORANGE_JUSTICE: 130 * 1000 / 20 = 6500 ms.
     */
    public long durationMs() {
        return durationFrames * 1_000L / FRAMES_PER_SECOND;
    }

    public boolean looping() {
        return looping;
    }

    /**
     * Matches either the wire name or the resource id, returning the first constant in declaration
     * order. Null or an unknown value returns null rather than throwing, so callers must check.
     */
    public static EmotionType fromWireName(String value) {
        if (value == null) {
            return null;
        }
        for (EmotionType emotion : values()) {
            if (emotion.wireName.equals(value) || emotion.resourceId.equals(value)) {
                return emotion;
            }
        }
        return null;
    }
}

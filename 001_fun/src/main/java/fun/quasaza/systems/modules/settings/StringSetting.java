package fun.quasaza.systems.modules.settings;

import fun.quasaza.utils.system.ClientLanguage;

/**
 * Текстовое поле для произвольной строки.
 */
public class StringSetting extends Setting<String> {

    private final int maxLength;
    private final String placeholder;
    private final InputMode inputMode;

    /**
     * Цифровой, буквенный или произвольный режим ввода.
     */
    public enum InputMode {
        /** Разрешены все символы. */
        ANY,
        /** Разрешены только цифры. */
        DIGITS,
        /** Разрешены только буквы. */
        LETTERS,
        /** Разрешены буквы и цифры. */
        ALPHANUMERIC;

        /**
         * Проверяет, можно ли добавить указанный символ в строку.
         *
         * @param chr проверяемый символ
         * @return {@code true}, если символ соответствует режиму ввода
         */
        public boolean allows(char chr) {
            // The Character checks follow Unicode, so non-Latin letters and digits pass too. Each
            // UTF-16 unit is tested alone, so surrogate halves pass only in ANY.
            return switch (this) {
                case ANY -> true;
                case DIGITS -> Character.isDigit(chr);
                case LETTERS -> Character.isLetter(chr);
                case ALPHANUMERIC -> Character.isLetterOrDigit(chr);
            };
        }
    }

    public StringSetting(String name, String id, String description, String defaultValue, int maxLength, String placeholder, InputMode inputMode) {
        super(name, id, description, defaultValue);
        this.maxLength = maxLength;
        this.placeholder = placeholder;
        // A null mode falls back to ANY, so allows() is never called on null.
        this.inputMode = inputMode == null ? InputMode.ANY : inputMode;
    }

    public StringSetting(String name, String id, String description, String defaultValue, int maxLength, String placeholder) {
        this(name, id, description, defaultValue, maxLength, placeholder, InputMode.ANY);
    }

    public StringSetting(String name, String id, String defaultValue) {
        // These shorter constructors default to a 256-character limit and an empty placeholder.
        this(name, id, "", defaultValue, 256, "");
    }

    public StringSetting(String name, String id, String description, String defaultValue) {
        this(name, id, description, defaultValue, 256, "");
    }

    @Override
    protected String validate(String value) {
        // Null becomes an empty string rather than being rejected.
        if (value == null) {
            return "";
        }
        // Filtering runs before truncation, so the limit counts only kept characters. With DIGITS
        // and a limit of 3, "a1b2c3d4" becomes "1234", then "123".
        value = filterByInputMode(value);
        // Обрезаем по максимальной длине
        if (maxLength > 0 && value.length() > maxLength) {
            return value.substring(0, maxLength);
        }
        return value;
    }

    public boolean isEmpty() {
        return get().isEmpty();
    }

    /**
     * Проверяет, можно ли добавить указанный символ в строку.
     *
     * @param chr проверяемый символ
     * @return {@code true}, если символ соответствует режиму ввода
     */
    public boolean isCharAllowed(char chr) {
        return inputMode.allows(chr);
    }

    private String filterByInputMode(String raw) {
        // For ANY or empty input, the same string is returned without copying.
        if (inputMode == InputMode.ANY || raw.isEmpty()) {
            return raw;
        }

        StringBuilder out = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char chr = raw.charAt(i);
            if (inputMode.allows(chr)) {
                out.append(chr);
            }
        }
        return out.toString();
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Возвращает локализованный плейсхолдер поля ввода.
     *
     * <p>Ключом локализации служит
     * {@code settings.<ownerModuleId>.<id>.placeholder}; запасным значением
     * служит {@link #getRawPlaceholder()}.</p>
     *
     * @return текст, отображаемый пустым полем
     */
    public String getPlaceholder() {
        return ClientLanguage.text(
                "settings." + getOwnerModuleId() + "." + getId() + ".placeholder",
                placeholder
        );
    }

    /**
     * Возвращает неизменный плейсхолдер, заданный создателем настройки.
     *
     * @return исходный текст плейсхолдера
     */
    public String getRawPlaceholder() {
        return placeholder;
    }

    /**
     * Возвращает режим фильтрации вводимых символов.
     *
     * @return режим ввода поля
     */
    public InputMode getInputMode() {
        return inputMode;
    }

    @Override
    public Object serialize() {
        return get();
    }

    @Override
    public void deserialize(Object data) {
        // Non-string data is ignored and the current value stays.
        if (data instanceof String s) {
            set(s);
        }
    }
}

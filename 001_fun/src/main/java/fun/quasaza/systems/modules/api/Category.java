/*
 * Module groups whose display name and description are looked up through ClientLanguage, using the
 * lower-cased constant name as the key (VISUAL gives "visual") with the built-in Russian text
 * passed alongside.
 */
package fun.quasaza.systems.modules.api;

public enum Category {
    VISUAL("Визуалы", "Визуальные функции"),

    UTILS("Утилиты", "Полезные функции"),

    CLIENT("Клиент", "Настройки клиента");

    private final String displayName;

    private final String description;

    Category(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return fun.quasaza.utils.system.ClientLanguage.categoryName(name().toLowerCase(), displayName);
    }

    public String getDescription() {
        return fun.quasaza.utils.system.ClientLanguage.categoryDescription(name().toLowerCase(),
                description);
    }
}

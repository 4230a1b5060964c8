// Stand-in for Minecraft 1.21.4 class_1802 (Items): only the items this project names, each registered under its id.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8288 = register("totem_of_undying", new class_1792(1, 0, class_1839.field_8952));
    public static final class_1792 field_8575 = register("player_head", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8287 = register("experience_bottle", new class_1779(64, 0, class_1839.field_8952));
    public static final class_1792 field_8634 = register("ender_pearl", new class_1776(16, 0, class_1839.field_8952));
    public static final class_1792 field_8543 = register("snowball", new class_1823(16, 0, class_1839.field_8952));
    public static final class_1792 field_8803 = register("egg", new class_1771(16, 0, class_1839.field_8952));
    public static final class_1792 field_8107 = register("arrow", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8547 = register("trident", new class_1835(1, 250, class_1839.field_8951));
    public static final class_1792 field_8102 = register("bow", new class_1753(1, 384, class_1839.field_8953));
    public static final class_1792 field_8399 = register("crossbow", new class_1764(1, 465, class_1839.field_8947));
    public static final class_1792 field_8204 = register("filled_map", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(64, 0, class_1839.field_8950));
    public static final class_1792 field_8367 = register("enchanted_golden_apple", new class_1792(64, 0, class_1839.field_8950));
    public static final class_1792 field_8529 = register("book", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8574 = register("potion", new class_1792(1, 0, class_1839.field_8946));
    public static final class_1792 field_8449 = register("ender_eye", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8479 = register("sugar", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8614 = register("phantom_membrane", new class_1792(64, 0, class_1839.field_8952));
    public static final class_1792 field_8551 = register("dried_kelp", new class_1792(64, 0, class_1839.field_8950));
    public static final class_1792 field_8091 = register("wooden_sword", new class_1792(1, 59, class_1839.field_8952));
    public static final class_1792 field_8528 = register("stone_sword", new class_1792(1, 131, class_1839.field_8952));
    public static final class_1792 field_8371 = register("iron_sword", new class_1792(1, 250, class_1839.field_8952));
    public static final class_1792 field_8802 = register("diamond_sword", new class_1792(1, 1561, class_1839.field_8952));
    public static final class_1792 field_22022 = register("netherite_sword", new class_1792(1, 2031, class_1839.field_8952));
    public static final class_1792 field_8406 = register("wooden_axe", new class_1792(1, 59, class_1839.field_8952));
    public static final class_1792 field_8062 = register("stone_axe", new class_1792(1, 131, class_1839.field_8952));
    public static final class_1792 field_8475 = register("iron_axe", new class_1792(1, 250, class_1839.field_8952));
    public static final class_1792 field_8556 = register("diamond_axe", new class_1792(1, 1561, class_1839.field_8952));
    public static final class_1792 field_22025 = register("netherite_axe", new class_1792(1, 2031, class_1839.field_8952));
    public static final class_1792 field_8267 = register("leather_helmet", new class_1792(1, 55, class_1839.field_8952));
    public static final class_1792 field_8577 = register("leather_chestplate", new class_1792(1, 80, class_1839.field_8952));
    public static final class_1792 field_8570 = register("leather_leggings", new class_1792(1, 75, class_1839.field_8952));
    public static final class_1792 field_8370 = register("leather_boots", new class_1792(1, 65, class_1839.field_8952));
    public static final class_1792 field_8283 = register("chainmail_helmet", new class_1792(1, 165, class_1839.field_8952));
    public static final class_1792 field_8873 = register("chainmail_chestplate", new class_1792(1, 240, class_1839.field_8952));
    public static final class_1792 field_8218 = register("chainmail_leggings", new class_1792(1, 225, class_1839.field_8952));
    public static final class_1792 field_8313 = register("chainmail_boots", new class_1792(1, 195, class_1839.field_8952));
    public static final class_1792 field_8862 = register("golden_helmet", new class_1792(1, 77, class_1839.field_8952));
    public static final class_1792 field_8678 = register("golden_chestplate", new class_1792(1, 112, class_1839.field_8952));
    public static final class_1792 field_8416 = register("golden_leggings", new class_1792(1, 105, class_1839.field_8952));
    public static final class_1792 field_8753 = register("golden_boots", new class_1792(1, 91, class_1839.field_8952));
    public static final class_1792 field_8743 = register("iron_helmet", new class_1792(1, 165, class_1839.field_8952));
    public static final class_1792 field_8523 = register("iron_chestplate", new class_1792(1, 240, class_1839.field_8952));
    public static final class_1792 field_8396 = register("iron_leggings", new class_1792(1, 225, class_1839.field_8952));
    public static final class_1792 field_8660 = register("iron_boots", new class_1792(1, 195, class_1839.field_8952));
    public static final class_1792 field_8805 = register("diamond_helmet", new class_1792(1, 363, class_1839.field_8952));
    public static final class_1792 field_8058 = register("diamond_chestplate", new class_1792(1, 528, class_1839.field_8952));
    public static final class_1792 field_8348 = register("diamond_leggings", new class_1792(1, 495, class_1839.field_8952));
    public static final class_1792 field_8285 = register("diamond_boots", new class_1792(1, 429, class_1839.field_8952));
    public static final class_1792 field_22027 = register("netherite_helmet", new class_1792(1, 407, class_1839.field_8952));
    public static final class_1792 field_22028 = register("netherite_chestplate", new class_1792(1, 592, class_1839.field_8952));
    public static final class_1792 field_22029 = register("netherite_leggings", new class_1792(1, 555, class_1839.field_8952));
    public static final class_1792 field_22030 = register("netherite_boots", new class_1792(1, 481, class_1839.field_8952));

    // Items the project names only by id: the pumpkin overlay's carved pumpkin, MaceIndicator's mace and the shulker box
    // ShulkerPreview shows.
    static {
        register("carved_pumpkin", new class_1792(64, 0, class_1839.field_8952));
        register("mace", new class_1792(1, 500, class_1839.field_8952));
        register("shulker_box", new class_1792(1, 0, class_1839.field_8952));
    }

    private static class_1792 register(String path, class_1792 item) {
        class_7923.field_41178.register(class_2960.method_60655("minecraft", path), item);
        return item;
    }
}

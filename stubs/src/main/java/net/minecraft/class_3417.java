// Stand-in for Minecraft 1.21.4 class_3417 (SoundEvents): the sounds this project names, each registered under its id.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_15016 = of("entity.player.attack.crit");
    public static final class_3414 field_14999 = of("entity.player.attack.knockback");
    public static final class_3414 field_14914 = of("entity.player.attack.nodamage");
    public static final class_3414 field_14840 = of("entity.player.attack.strong");
    public static final class_3414 field_14706 = of("entity.player.attack.sweep");
    public static final class_3414 field_14625 = of("entity.player.attack.weak");
    public static final class_3414 field_15115 = of("entity.player.hurt");
    public static final class_3414 field_14904 = of("entity.player.death");

    private static class_3414 of(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_7923.field_41172.register(id, class_3414.method_47908(id)).comp_349();
    }
}

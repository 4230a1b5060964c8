/*
 * Holds a key code for a binding, with -1 marking an unbound key, and persists it as a plain
 * integer.
 */
package fun.quasaza.systems.modules.settings;

import fun.quasaza.utils.system.BindKeyUtil;

public class BindSetting extends Setting<Integer> {

    public BindSetting(String name, String id, String description, int keyCode) {
        super(name, id, description, keyCode);
    }

    public BindSetting(String name, String id, int defaultKey) {
        this(name, id, "", defaultKey);
    }

    public BindSetting(String name, String id) {
        this(name, id, "", -1);
    }

    public boolean isBound() {
        // Any negative code counts as unbound.
        return get() > -1;
    }

    public void unbind() {
        set(-1);
    }

    public boolean isKey(int keyCode) {
        // The bound check keeps isKey(-1) false when nothing is bound.
        return isBound() && get() == keyCode;
    }

    public String getKeyName() {
        return BindKeyUtil.getBindName(get());
    }

    @Override
    public Object serialize() {
        return get();
    }

    @Override
    public void deserialize(Object data) {
        // Numeric input is truncated with intValue, strings must parse as integers, and any other
        // data is ignored.
        if (data instanceof Number n) {
            set(n.intValue());
        } else if (data instanceof String s) {
            try {
                set(Integer.parseInt(s));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}

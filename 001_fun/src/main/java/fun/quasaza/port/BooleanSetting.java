/*
 * A mutable on/off setting whose name and starting value are set once, then read and changed
 * through its accessors.
 */
package fun.quasaza.port;

public class BooleanSetting extends Setting {
    private boolean value;

    public BooleanSetting(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public boolean isEnabled() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}

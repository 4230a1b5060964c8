/*
 * Acts as a button: click runs the supplied action, and the Boolean value is neither saved nor
 * restored.
 */
package fun.quasaza.systems.modules.settings;

public class ClickSetting extends Setting<Boolean> {

    private final Runnable action;

    public ClickSetting(String name, String id, String description, Runnable action) {
        super(name, id, description, false);
        this.action = action;
    }

    public void click() {
        // A null action is allowed and makes click do nothing.
        if (action != null) {
            action.run();
        }
    }

    @Override
    public Object serialize() {
        return false;
    }

    @Override
    public void deserialize(Object data) {
    }
}

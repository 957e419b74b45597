/*
 * Wraps a public boolean that isEnabled returns; the field stays writable after construction.
 */
package app.state;

public class ToggleState {

    public boolean enabled;

    // 第二个参数未被使用
    public ToggleState(boolean enabled, int value) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

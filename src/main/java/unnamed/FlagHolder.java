/*
 * Keeps one mutable static boolean, which is false until some caller sets it.
 */
package unnamed;

public abstract class FlagHolder {
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}

/*
 * Exposes one HeldInstance, created eagerly when the class initialises.
 */
package unnamed;

public abstract class InstanceHolder {
    public static final HeldInstance INSTANCE = new HeldInstance();

    public static HeldInstance getInstance() {
        return INSTANCE;
    }
}

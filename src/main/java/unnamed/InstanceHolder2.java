/*
 * Exposes one SharedInstance, created at class initialization and returned by every getInstance
 * call.
 */
package unnamed;

public abstract class InstanceHolder2 {
    public static final SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }
}

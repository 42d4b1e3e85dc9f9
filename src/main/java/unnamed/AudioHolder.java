package unnamed;

/**
 * Class initialisation creates the one registry, and getInstance always returns that same object.
 */
public abstract class AudioHolder {
    public static final SharedRegistry INSTANCE;

    static {
        // Reading the loader's instance initialises it before the registry is created
        RegistryLoader loader = RegistryLoader.INSTANCE;
        INSTANCE = new SharedRegistry();
    }

    public static SharedRegistry getInstance() {
        return INSTANCE;
    }
}

package unnamed;

/**
 * A single shared instance; the class holds no other state, so it can be reused freely.
 */
public final class NoOpFactory implements Factory {
    public static final NoOpFactory INSTANCE = new NoOpFactory();
}

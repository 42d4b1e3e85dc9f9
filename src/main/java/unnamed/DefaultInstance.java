/*
 * Provides one shared, stateless CreatorType through the INSTANCE constant.
 */
package unnamed;

public final class DefaultInstance implements CreatorType {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}

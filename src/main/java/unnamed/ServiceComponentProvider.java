/*
 * Supplies a new ServiceComponent on each get() call.
 */
package unnamed;

public final class ServiceComponentProvider implements SetProvider {
    @Override
    public final Object get() {
        return new ServiceComponent();
    }
}

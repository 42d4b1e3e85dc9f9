/*
 * Supplies a new DefaultOperation on each get(); a shared provider instance comes from
 * InstanceHolder.
 */
package unnamed;

public final class DefaultOperationProvider implements SetProvider {
    public static DefaultOperationProvider getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public final Object get() {
        return new DefaultOperation();
    }
}

/*
 * Adapts a ValueModule to SetProvider; getValue and get both call delegate.provide() on each call,
 * with nothing cached.
 */
package unnamed;

public final class ValueProvider implements SetProvider {

    public final ValueModule delegate;

    public ValueProvider(ValueModule delegate) {
        this.delegate = delegate;
    }

    public final ProvidedValue getValue() {
        return delegate.provide();
    }

    @Override
    public final Object get() {
        return delegate.provide();
    }
}

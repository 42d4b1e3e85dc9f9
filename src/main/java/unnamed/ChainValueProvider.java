/*
 * Adapts a ConfigType to SetProvider; getValue and get both call delegate.create() afresh on each
 * call, with nothing cached.
 */
package unnamed;

public final class ChainValueProvider implements SetProvider {

    public final ConfigType delegate;

    public ChainValueProvider(ConfigType delegate) {
        this.delegate = delegate;
    }

    public final NavigatorType getValue() {
        return delegate.create();
    }

    @Override
    public final Object get() {
        return delegate.create();
    }
}

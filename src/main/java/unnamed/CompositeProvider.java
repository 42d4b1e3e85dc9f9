/*
 * Builds a CompositeService from four item sources, pulling a context, config, helper and listener
 * anew on each get() call and passing them to the service constructor.
 */
package unnamed;

public final class CompositeProvider implements SetProvider {
    public final ItemFunction contextSource;
    public final ItemFunction configSource;
    public final ItemFunction helperSource;
    public final ItemFunction listenerSource;

    public CompositeProvider(ItemFunction factory1, ItemFunction factory2, ItemFunction factory3, ItemFunction factory4) {
        super();

        contextSource = factory1;
        configSource = factory2;
        helperSource = factory3;
        listenerSource = factory4;
    }

    @Override
    public final Object get() {
        ServiceContext context = (ServiceContext) this.contextSource.get();
        ServiceConfig config = (ServiceConfig) configSource.get();
        // The helper and listener sources must really be ServiceHelperProvider and
        // ServiceListenerProvider instances, or these casts throw ClassCastException.
        ServiceHelper helper = ((ServiceHelperProvider) helperSource).get();
        ServiceListener listener = ((ServiceListenerProvider) listenerSource).get();
        // The constructor takes the listener before the helper, the reverse of the order they are
        // fetched in.
        return new CompositeService(context, config, listener, helper);
    }
}

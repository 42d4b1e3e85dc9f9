/*
 * Supplies a new LoaderRequest naming two loader types on each get; create returns Holder's
 * instance.
 */
package unnamed;

public final class LoadAsProvider implements SetProvider {

    public static LoadAsProvider create() {
        return Holder.instance();
    }

    @Override
    public final Object get() {
        return new LoaderRequest("t_load_as", LoaderType.PRELOADED_LOADER, LoaderType.RENDERER);
    }
}

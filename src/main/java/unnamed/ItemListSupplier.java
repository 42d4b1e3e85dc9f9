/*
 * On each get, casts the source to ImmutableRequestList, converts it to a set and wraps that set
 * in a new ItemListWrapper.
 */
package unnamed;

import java.util.Set;

public final class ItemListSupplier implements SetProvider {
    public final ItemFunction source;

    public ItemListSupplier(ItemFunction source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        Set set = ((ImmutableRequestList) this.source).toSet();
        return new ItemListWrapper(set);
    }
}

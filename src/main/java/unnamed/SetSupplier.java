/*
 * On each get, casts the source to ImmutableRequestList, converts it to a set and wraps that set
 * in a new SetWrapper.
 */
package unnamed;

import java.util.Set;

public final class SetSupplier implements SetProvider {
    public final ItemFunction source;

    public SetSupplier(ItemFunction source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        Set set = ((ImmutableRequestList) this.source).toSet();
        return new SetWrapper(set);
    }
}

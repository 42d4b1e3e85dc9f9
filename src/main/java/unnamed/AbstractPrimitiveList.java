/*
 * Base class for random-access primitive lists, passing false to its freezable superclass.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractPrimitiveList extends AbstractFreezableList implements RandomAccess, FreezableList, PrimitiveCollection {
    protected AbstractPrimitiveList() {
        super(false);
    }
}

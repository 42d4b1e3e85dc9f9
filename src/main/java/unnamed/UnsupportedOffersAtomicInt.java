/*
 * Serves as an AtomicInteger-backed SimpleQueue base for subclasses, where offer always throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class UnsupportedOffersAtomicInt extends AtomicInteger implements SimpleQueue<Object> {
    private static final long serialVersionUID = -1001730202384742097L;

    @Override // unnamed.SimpleQueue
    public final boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called");
    }
}

/*
 * Relays start and stop events through the base class's forEachListener, casting each listener to
 * StartStopListener before calling it.
 */
package unnamed;

import java.util.Set;

public final class ListenerDispatcher
extends ListenerBase2 {
    public ListenerDispatcher(Set set) {
        super(set);
    }

    public final void notifyStart() {
        this.forEachListener(listener -> ((StartStopListener) listener).onStart());
    }

    public final void notifyStop() {
        this.forEachListener(listener -> ((StartStopListener) listener).onStop());
    }

}

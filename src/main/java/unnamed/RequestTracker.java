/*
 * Tracks requests in a set backed by a WeakHashMap, so the tracker alone does not keep them alive.
 * pendingRequests holds strong references to requests that were parked while tracking is paused.
 * Each bulk operation loops over ListCopies.copyOf(requests) rather than the set itself. isPaused
 * decides whether runRequest and restartRequests start a request now or park it. resumeRequests
 * starts every tracked request that is neither complete nor running, then empties the pending set.
 */
package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestTracker {
    public final Set pendingRequests;
    public boolean isPaused;
    public final Set requests;

    public RequestTracker() {
        Set weakRequests = Collections.newSetFromMap(new WeakHashMap());
        this.requests = weakRequests;
        this.pendingRequests = new HashSet();
    }

    /**
     * A null request counts as removed. Both sets are always tried, because the weak set is
     * removed from first and the pending removal is the left operand of the ||. clear() runs only
     * when either set held the request.
     */
    public boolean removeRequest(RequestItem request) {
        if (request == null) {
            return true;
        }
        boolean removedFromRequests = this.requests.remove(request);
        boolean removed = this.pendingRequests.remove(request) || removedFromRequests;
        if (removed) {
            request.clear();
        }
        return removed;
    }

    /**
     * Removes and clears every tracked request, then empties pendingRequests, so entries held only
     * there are dropped without being cleared.
     */
    public void clearRequests() {
        Iterator iterator = ListCopies.copyOf(this.requests).iterator();
        while (iterator.hasNext()) {
            RequestItem request = (RequestItem) iterator.next();
            this.removeRequest(request);
        }
        this.pendingRequests.clear();
    }

    public void pauseAllRequests() {
        this.isPaused = true;
        Iterator iterator = ListCopies.copyOf(this.requests).iterator();
        while (iterator.hasNext()) {
            RequestItem request = (RequestItem) iterator.next();
            // Only running or complete requests are cleared and parked; the rest are left as they
            // are.
            if (!request.isRunning()) {
                if (!request.isComplete()) continue;
            }
            request.clear();
            this.pendingRequests.add(request);
        }
    }

    public void pauseRunningRequests() {
        this.isPaused = true;
        Iterator iterator = ListCopies.copyOf(this.requests).iterator();
        while (iterator.hasNext()) {
            RequestItem request;
            // Running requests are paused, not cleared, and then parked; all others are left
            // untouched.
            if (!(request = (RequestItem) iterator.next()).isRunning()) continue;
            request.pause();
            this.pendingRequests.add(request);
        }
    }

    public void restartRequests() {
        Iterator iterator = ListCopies.copyOf(this.requests).iterator();
        while (iterator.hasNext()) {
            RequestItem request;
            // Skips complete and cleared requests. The rest are cleared, then started at once or
            // parked, depending on isPaused.
            if ((request = (RequestItem) iterator.next()).isComplete() || request.isCleared()) continue;
            request.clear();
            if (!this.isPaused) {
                request.begin();
                continue;
            }
            this.pendingRequests.add(request);
        }
    }

    public void resumeRequests() {
        this.isPaused = false;
        Iterator iterator = ListCopies.copyOf(this.requests).iterator();
        while (iterator.hasNext()) {
            RequestItem request;
            // Starts each tracked request that is neither complete nor running, including ones
            // that were never parked in pendingRequests.
            if ((request = (RequestItem) iterator.next()).isComplete()) continue;
            if (request.isRunning()) continue;
            request.begin();
        }
        this.pendingRequests.clear();
    }

    /**
     * The request is always added to the weak set first. When paused, it is cleared and parked,
     * with a verbose log only when that level is enabled for the tag.
     */
    public void runRequest(RequestItem request) {
        this.requests.add(request);
        if (!this.isPaused) {
            request.begin();
        } else {
            request.clear();
            if (Log.isLoggable("RequestTracker", 2)) {
                Log.v("RequestTracker", "Paused, delaying request");
            }
            this.pendingRequests.add(request);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + this.requests.size() + ", isPaused=" + this.isPaused + "}";
    }
}

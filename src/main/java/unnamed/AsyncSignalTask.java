/*
 * Runs a payload check off the main thread and sends the result out to signal trackers.
 * doInBackground returns null when the payload matches the source's signal id; otherwise it
 * records the payload and returns its JSON text, which onPostExecute hands to onResult.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public final class AsyncSignalTask extends BaseSignalTask {
    public AsyncSignalTask(SignalSource source, HashSet targets, JSONObject payload, long timeout) {
        super(source, targets, payload, timeout);
    }

    @Override
    public final void onResult(String signal) {
        if (!TextUtils.isEmpty(signal)) {
            SignalManager manager = SignalManager.getInstance();
            if (manager != null) {
                for (SignalTracker tracker : (Collection<SignalTracker>) manager.getTrackers()) {
                    // Only trackers whose key is in targets receive the signal; a null or empty
                    // result reaches none of them but still goes to the base onResult.
                    if (this.targets.contains(tracker.getKey())) {
                        tracker.getHandler().dispatch(signal, timeout);
                    }
                }
            }
        }
        super.onResult(signal);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        if (PayloadMatcher.matchesPayload(payload, this.source.getSignalId())) {
            return null;
        }
        this.source.record(payload);
        return payload.toString();
    }

    @Override
    public final void onPostExecute(Object obj) {
        onResult((String) obj);
    }
}

/*
 * Extends ListenerBase with a nested callback that takes one boolean result.
 */
package unnamed;

public interface CallbackContainer extends ListenerBase {

    interface BooleanCallback {
        void onResult(boolean result);
    }

}

/*
 * Declares a listener interface whose one method receives a CallbackEvent.
 */
package unnamed;

public interface Callback {
    
    void onEvent(CallbackEvent eventInfo);
}

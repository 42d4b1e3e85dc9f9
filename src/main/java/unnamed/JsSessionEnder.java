/*
 * Logs and then ends the session passed as the event object; any other object type fails the cast.
 */
package unnamed;

public final class JsSessionEnder implements EventListener {
  public JsSessionEnder(JsBridge bridge) {}

  @Override
  public final void onEvent(Object object) {
    JsSession session = (JsSession) object;
    Logger.info("Ending javascript session.");
    ((JsSessionHandle) session).end();
  }
}

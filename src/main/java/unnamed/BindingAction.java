/*
 * Casts each accepted object to BindingTarget and binds it to the session and handler captured at
 * construction.
 */
package unnamed;

public final class BindingAction
implements ActionConsumer {
    public final SessionType session;
    public final HandlerType handler;

    public BindingAction(SessionType context, HandlerType handler) {
        this.session = context;
        this.handler = handler;
    }

    @Override
    public final void accept(Object object) {
        ((BindingTarget)object).bind(this.session, this.handler);
    }
}

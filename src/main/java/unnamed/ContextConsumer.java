/*
 * Casts each accepted object to ContextTarget and passes it the Context captured at construction.
 */
package unnamed;

import android.content.Context;

public final class ContextConsumer implements ContextAction {
    public final Context context;

    public ContextConsumer(Context context) {
        this.context = context;
    }

    @Override
    public final void accept(Object object) {
        ((ContextTarget) object).applyContext(this.context);
    }
}

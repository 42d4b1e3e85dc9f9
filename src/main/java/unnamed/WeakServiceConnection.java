/*
 * Forwards connection and disconnection events to a ConnectionCallback held weakly, so the
 * connection does not keep the callback reachable; events that arrive after the callback has been
 * collected are dropped.
 */
package unnamed;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

public final class WeakServiceConnection extends ClientServiceConnection {
    public final WeakReference<ConnectionCallback> callbackRef;

    public WeakServiceConnection(ConnectionCallback service) {
        this.callbackRef = new WeakReference(service);
    }

    @Override
    public final void onClientConnected(ComponentName name, ServiceClient service) {
        ConnectionCallback connection = this.callbackRef.get();
        if (connection != null) {
            // Passes on only the client; the component name is not used.
            connection.onConnected(service);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        ConnectionCallback connection = this.callbackRef.get();
        if (connection != null) {
            connection.onDisconnected();
        }
    }
}

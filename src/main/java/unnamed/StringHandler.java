/*
 * Calls StoreChecks.verify() and then stores each handled value under the captured key through
 * PackageStore. Always returns true, so every value is reported as handled.
 */
package unnamed;

import android.content.Context;

public final class StringHandler implements StringCallback {
    public final Context context;
    public final String key;
    public StringHandler(Context context, String key) {
        this.context = context;
        this.key = key;
    }
    @Override
    public final boolean handle(String value) {
        PackageStoreState state = PackageStore.state;
        StoreChecks.verify();
        PackageStore.store(this.context, this.key, value);
        return true;
    }
}

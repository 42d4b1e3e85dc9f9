/*
 * Forwards ad-load callbacks over a Binder to the remote IAdLoadCallback interface: a successful
 * load sends transaction code 1 with no arguments, and a failed load sends code 2 carrying the
 * error object.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public final class AdLoadCallbackProxy extends BinderProxy implements AdLoadCallback {
    public AdLoadCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }

    @Override
    public final void onAdLoaded() {
        transact(1, obtainParcel());
    }

    @Override
    public final void onAdFailedToLoad(zze error) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, error);
        transact(2, parcel);
    }
}

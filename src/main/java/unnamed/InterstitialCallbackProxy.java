/*
 * Sends onFailure across the binder: the error is written into a fresh parcel and sent as
 * transaction code 4 to the remote interface named in the constructor.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public final class InterstitialCallbackProxy extends BinderProxy implements InterstitialCallback {
  public InterstitialCallbackProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.ads.internal.mediation.client.rtb.IInterstitialCallback");
  }

  @Override
  public final void onFailure(zze error) {
    Parcel data = obtainParcel();
    ParcelUtils.writeParcelable(data, error);
    transact(4, data);
  }
}

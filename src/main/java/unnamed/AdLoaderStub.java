/*
 * Receives binder transactions for the interface named in the constructor and turns each
 * transaction code into a call on the AdLoaderInterface methods that a subclass supplies. Codes 1
 * and 5 read arguments from the incoming parcel, and codes 2 to 4 return a value. Every handled
 * code writes the no-exception marker to the reply before any result.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzl;

public abstract class AdLoaderStub extends BinderStub implements AdLoaderInterface {
    public AdLoaderStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        switch (code) {
            case 1:
                zzl request = (zzl) ParcelUtils.readParcelable(parcel, zzl.CREATOR);
                ParcelUtils.enforceNoDataAvail(parcel);
                loadAd(request);
                reply.writeNoException();
                return true;
            case 2:
                String adapterClassName = getAdapterClassName();
                reply.writeNoException();
                reply.writeString(adapterClassName);
                return true;
            case 3:
                boolean loading = isLoading();
                reply.writeNoException();
                ClassLoader classLoader = ParcelUtils.CLASS_LOADER;
                // The boolean travels as an int, 1 for true and 0 for false.
                reply.writeInt(loading ? 1 : 0);
                return true;
            case 4:
                String adapterInfo = getAdapterInfo();
                reply.writeNoException();
                reply.writeString(adapterInfo);
                return true;
            case 5:
                zzl batchRequest = (zzl) ParcelUtils.readParcelable(parcel, zzl.CREATOR);
                // The count is read after the request, so the caller must write them in that same
                // order.
                int count = parcel.readInt();
                ParcelUtils.enforceNoDataAvail(parcel);
                loadAds(batchRequest, count);
                reply.writeNoException();
                return true;
            default:
                // Returning false tells the caller that this code was not handled.
                return false;
        }
    }
}

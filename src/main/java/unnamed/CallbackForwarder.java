/*
 * Relays ad lifecycle events to the listener held by an AdHost, passing AdHost's adapter along
 * with each call. The listener and adapter are fetched afresh through AdHost's static accessors on
 * every event, so whatever AdHost holds at that moment gets the call. Both failure methods end in
 * the same listener method, which takes an int code.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zze;

public final class CallbackForwarder extends Stub {
    public final AdHost host;

    public CallbackForwarder(AdHost host) {
        this.host = host;
    }

    @Override
    public final void onFailedToShow(int errorCode) {
        AdHost adHost = this.host;
        AdHost.getListener(adHost).onFailedToShow(AdHost.getAdapter(adHost), errorCode);
    }

    @Override
    public final void onAdOpened() {
        AdHost adHost = this.host;
        AdHost.getListener(adHost).onAdOpened(AdHost.getAdapter(adHost));
    }

    @Override
    public final void onFailedToShowWithError(zze error) {
        AdHost adHost = this.host;
        // Only the error's i field is passed on, through the same two-argument onFailedToShow that
        // the int form uses.
        AdHost.getListener(adHost).onFailedToShow(AdHost.getAdapter(adHost), error.i);
    }

    @Override
    public final void onAdClosed() {
        AdHost adHost = this.host;
        AdHost.getListener(adHost).onAdClosed(AdHost.getAdapter(adHost));
    }

    @Override
    public final void onAdImpression() {
        AdHost adHost = this.host;
        AdHost.getListener(adHost).onAdImpression(AdHost.getAdapter(adHost));
    }

    @Override
    public final void onAdClicked() {
        AdHost adHost = this.host;
        AdHost.getListener(adHost).onAdClicked(AdHost.getAdapter(adHost));
    }

    @Override
    public final void onAdSizeInfo(AdSizeInfo adSizeInfo) {
        AdHost adHost = this.host;
        AdHost.getListener(adHost).onAdSizeInfo(AdHost.getAdapter(adHost), adSizeInfo);
    }
}

package unnamed;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Play Billing's BillingClientStateListener.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

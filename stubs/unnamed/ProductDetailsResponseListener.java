package unnamed;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Play Billing's ProductDetailsResponseListener.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, ProductDetailsResult result);
}

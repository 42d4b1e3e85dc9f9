package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play Billing's BillingClient. There is no store to pay: the connection and the
 * product query succeed, no purchase is owned, and a purchase flow ends with
 * BILLING_UNAVAILABLE. Only a test may make a product owned (setOwnedForTest); the flow then
 * answers ITEM_ALREADY_OWNED. Results arrive on the main thread.
 */
public class BillingClient {
    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final Set<String> ownedProducts = new HashSet<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    /** Test-only: makes productId owned, as if bought earlier; null clears every product. */
    public static synchronized void setOwnedForTest(String productId) {
        if (productId == null) {
            ownedProducts.clear();
        } else {
            ownedProducts.add(productId);
        }
    }

    private static synchronized boolean isOwned(String productId) {
        return ownedProducts.contains(productId);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            details.add(new ProductDetails(p.getProductId()));
        }
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(OK), new ProductDetailsResult(details)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String product : ownedProducts) {
                owned.add(new Purchase(product));
            }
        }
        main.post(() -> listener.onPurchasesResponse(new BillingResult(OK), owned));
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(OK)));
    }

    /** The flow starts (OK); its outcome, never a new purchase, follows through the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = isOwned(params.getProductId()) ? ITEM_ALREADY_OWNED : BILLING_UNAVAILABLE;
        main.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(code), null));
        return new BillingResult(OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setOptions(BillingClientOptions options) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

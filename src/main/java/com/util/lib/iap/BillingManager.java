/*
 * Wraps a billing client for a single in-app product, "item_remove_ads": it connects, loads that
 * product's details and existing purchases, launches the purchase flow and acknowledges completed
 * purchases. The constructor builds the client and starts the connection if it is not ready. A
 * successful setup runs queryPurchases and queryProductDetails, whose callbacks report owned
 * purchases to the PurchaseListener and fill productDetailsMap. launchPurchaseFlow can only
 * succeed once that map holds the product. Purchase results arrive through the listener from
 * createPurchasesUpdatedListener, which acknowledges purchased items before forwarding the list
 * and response code, and the shared ready flag marks that setup has settled, not that it
 * succeeded.
 */
package com.util.lib.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AcknowledgeParams;
import unnamed.BillingClient;
import unnamed.BillingClientOptions;
import unnamed.BillingClientStateListener;
import unnamed.BillingFlowParams;
import unnamed.ProductDetails;
import unnamed.ProductDetailsResponseListener;
import unnamed.ProductDetailsResult;
import unnamed.PurchasesResponseListener;
import unnamed.PurchasesUpdatedListener;
import unnamed.QueryProductDetailsParams;
import unnamed.QueryPurchasesParams;

/**
 * 封装 in app billing library 操作
 */

public class BillingManager {

    /**
     * onPurchasesQueried is called only when the purchase query returns code 0, while
     * onPurchasesUpdated receives every purchase-flow result, with a list that may be null.
     */
    public interface PurchaseListener {
        void onPurchasesQueried(List<Purchase> purchases);

        void onPurchasesUpdated(List<Purchase> purchases, int responseCode);
    }

    public BillingClient billingClient;
    public String tag = BillingManager.class.getSimpleName();
    public Context context;
    public List productIds;
    /**
     * Keyed by product ID and filled only by a successful product details response;
     * launchPurchaseFlow reads it, so an ID missing here makes the flow fail.
     */
    public HashMap productDetailsMap;
    /**
     * Once set to true it is never set back to false. It becomes true on failed setup, on a
     * service disconnect, or when the product details response arrives after a successful setup,
     * so it means waiting is over rather than that purchases can be made.
     */
    public boolean ready;
    public PurchaseListener listener;

    public BillingManager(Context context, PurchaseListener listener) {
        this.context = context;
        this.listener = listener;

        // 维护一个 products list
        productIds = new ArrayList();
        productIds.add("item_remove_ads");
        // 维护一个 product details map
        productDetailsMap = new HashMap<String, ProductDetails>();
        BillingClientOptions options = BillingClientOptions.newBuilder()
                .enablePendingPurchases().enableAutoConnect().build();
        // The purchases-updated listener is created before billingClient is assigned; it reads
        // billingClient only when a purchase arrives, by which time the field is set.
        billingClient = BillingClient.newBuilder(context).setOptions(options).setListener(createPurchasesUpdatedListener()).build();
        if (!billingClient.isReady()) {
            Log.d(tag, "BillingClient: Start connection...");
            ready = false;
            startConnection();
        } else {
            ready = true;
        }
    }

    public void queryProductDetails() {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        list.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("item_remove_ads")
                        .setProductType("inapp")
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(list).build();

        billingClient.queryProductDetailsAsync(params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         ProductDetailsResult productDetailsResult) {
                        // 响应码 0 表示成功
                        if (billingResult.getResponseCode() == 0) {
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            for (ProductDetails p : productDetailsList) {
                                productDetailsMap.put(p.getProductId(), p);
                            }
                        }
                        // Set even on a failed response so anything polling isReady stops waiting;
                        // launchPurchaseFlow then returns false because no details were stored.
                        ready = true;
                    }
                }
        );
    }


    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onPurchasesResponse(BillingResult billingResult,
                                                    List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();
                        Log.d(tag, "queryPurchasesAsync: " + responseCode);
                        // Non-zero codes are only logged and the listener is not called, so
                        // whatever status it stored earlier stays.
                        if (responseCode == 0) {
                            if (listener != null) {
                                listener.onPurchasesQueried(list);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Only a connected client is ended and dropped; a client that is not ready is left in place.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * 创建 billingClient 时使用的购买更新监听
     * 响应码：0 成功，1 用户取消，-1 服务断开（此时重新连接）
     */
    public final PurchasesUpdatedListener createPurchasesUpdatedListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> list) {
                int responseCode = billingResult.getResponseCode();
                // For code 0, each purchase goes through acknowledgePurchase, which skips any
                // purchase whose state is not 1.
                if (responseCode == 0) {
                    if (list != null) {
                        for (Purchase p: list) {
                            acknowledgePurchase(p);
                        }
                    }
                } else if (responseCode == 1) {
                    Log.d(tag, "user cancelled");
                } else if (responseCode == -1) {
                    Log.d(tag, "service disconnected");
                    // Reconnecting reruns the setup callback, which on success queries purchases
                    // and product details again.
                    startConnection();
                }
                // The listener is told about every response code, including those not handled
                // above, and the list it receives may be null.
                if (listener != null) {
                    listener.onPurchasesUpdated(list, responseCode);
                }

            }
        };
    }

    public void acknowledgePurchase(Purchase purchase) {
        // 购买状态 1 表示已购买
        if (purchase.getPurchaseState() == 1) {
            AcknowledgeParams acknowledgePurchaseParams =
                    AcknowledgeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The callback logs the same message whatever result code the acknowledgement returns.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> Log.d("purchase", "Purchase Acknowledged"));
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns true only when the client is connected, the product's details are loaded and
     * launchBillingFlow returns code 0; the purchase outcome arrives later through the
     * purchases-updated listener. context must be an Activity, because it is cast to one here.
     */
    public boolean launchPurchaseFlow(String productId) {
        if (billingClient.isReady()) {
            ProductDetails productDetails = (ProductDetails) productDetailsMap.get(productId);
            if (productDetails == null) {
                Log.d(tag, "launchBillingFLow: no product id: " + productId);
                return false;
            }
            ArrayList paramsList = new ArrayList();
            paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails).build());
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
            BillingResult billingResult = billingClient.launchBillingFlow((Activity) context, flowParams);
            if (billingResult == null || (billingResult != null && billingResult.getResponseCode() != 0)) {
                Log.d(tag, "launchBillingFLow: start flow fail: " + productId);
                return false;
            } else {
                return true;
            }

        } else {
            Log.d(tag, "launchBillingFLow: billing client not ready");
            return false;
        }
    }

    /**
     * The setup outcome picks the next step: code 0 starts both queries, while any other code or a
     * disconnect only marks ready, with no details loaded.
     */
    public final void startConnection() {
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        Log.d(tag, "onBillingSetupFinished: " + responseCode);
                        if (responseCode == 0) {
                            queryPurchases();
                            queryProductDetails();
                        } else {
                            ready = true;
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // 断开后就不再重连
                        Log.d(tag, "onBillingServiceDisconnected: ");
                        ready = true;
                    }
                }
        );
    }
}

package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase: an owned (purchased) one-time product.
 */
public class Purchase {
    private final String product;

    public Purchase(String product) {
        this.product = product;
    }

    /** 1 = PURCHASED. */
    public int getPurchaseState() {
        return 1;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getPurchaseToken() {
        return "token-" + product;
    }
}

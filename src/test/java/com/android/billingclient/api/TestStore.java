package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test-only: lets a test make the billing stand-in answer that the user owns a product.
 */
public final class TestStore {
    public static void buy(String sku) throws JSONException {
        BillingClient.ownedPurchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0}", ""));
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}

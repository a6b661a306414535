/* Stand-in for Google Play Billing: a product as the store lists it. */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }
}

// Stand-in for Google Play Billing's SkuDetails (not served here): one product as the store lists it.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    /** Price text; the stand-in store has no prices. */
    public String b() {
        return "";
    }

    /** Title; the stand-in store uses the product id. */
    public String d() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}

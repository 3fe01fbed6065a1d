package com.android.billingclient.api;

/** Test-only: makes the billing stand-in report one owned in-app purchase, or none. */
public final class StoreTestAccess {
    private StoreTestAccess() {
    }

    /** Clears the owned purchases, then adds one made of json and signature unless json is null. */
    public static Purchase own(String json, String signature) throws Exception {
        c_2.ownedPurchases.clear();
        if (json == null) return null;
        Purchase purchase = new Purchase(json, signature);
        c_2.ownedPurchases.add(purchase);
        return purchase;
    }
}

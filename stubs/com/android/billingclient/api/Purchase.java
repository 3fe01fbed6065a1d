// Stand-in for Google Play Billing's Purchase (not served here): one purchase as the store reports it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /**
     * Unlike the library's Purchase, whose acknowledged state is read from the JSON and never
     * changes, this stub's flag can change later: the stub client sets it when acknowledging a
     * matching token.
     */
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = json.optBoolean("acknowledged", true);
    }

    /** Original JSON. */
    public String a() {
        return originalJson;
    }

    /** Purchase state: 1 purchased, 2 pending. */
    public int b() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    /** Purchase token. */
    public String c() {
        return json.optString("purchaseToken");
    }

    /** Signature. */
    public String d() {
        return signature;
    }

    /** Product id. */
    public String e() {
        return json.optString("productId");
    }

    /** Acknowledged. */
    public boolean f() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** Result of a purchases query. */
    public static class a_2 {
        private final g billingResult;
        private final List<Purchase> purchases;

        a_2(g billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public g a() {
            return billingResult;
        }

        public List<Purchase> b() {
            return purchases;
        }

        /** Response code. */
        public int c() {
            return billingResult.a();
        }
    }
}

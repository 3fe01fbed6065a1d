// Stand-in for Google Play Billing's BillingResult (not served here).
package com.android.billingclient.api;

public class g {
    private final int responseCode;

    g(int responseCode) {
        this.responseCode = responseCode;
    }

    /** Response code: 0 ok, 1 user cancelled. */
    public int a() {
        return responseCode;
    }
}

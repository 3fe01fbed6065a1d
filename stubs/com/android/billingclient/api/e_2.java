// Stand-in for Google Play Billing's BillingClientStateListener (not served here).
package com.android.billingclient.api;

public interface e_2 {
    /** Setup finished. */
    void a(g billingResult);

    /** Service disconnected. */
    void b();
}

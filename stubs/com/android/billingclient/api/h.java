// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served here).
package com.android.billingclient.api;

import java.util.List;

public interface h {
    void a(g billingResult, List<Purchase> purchases);
}

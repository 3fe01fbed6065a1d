// Stand-in for Google Play Billing's SkuDetailsResponseListener (not served here).
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void a(g billingResult, List<SkuDetails> skuDetailsList);
}

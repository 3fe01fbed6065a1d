// Stand-in for Google Play Billing's SkuDetailsParams (not served here).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class i {
    final List<String> skuList;

    private i(List<String> skuList) {
        this.skuList = skuList;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skuList;

        /** Sets the product ids. */
        public a_2 b(List<String> skuList) {
            this.skuList = new ArrayList<>(skuList);
            return this;
        }

        /** Sets the product type ("inapp" or "subs"); the stand-in lists any product. */
        public a_2 c(String skuType) {
            return this;
        }

        public i a() {
            return new i(skuList);
        }
    }
}

// Stand-in for Google Play Billing's BillingFlowParams (not served here).
package com.android.billingclient.api;

public class f_2 {
    public static a_2 e() {
        return new a_2();
    }

    public static class a_2 {
        /** Sets the product to buy; the stand-in's flow is cancelled whatever it is. */
        public a_2 b(SkuDetails skuDetails) {
            return this;
        }

        public f_2 a() {
            return new f_2();
        }
    }
}

// Stand-in for Google Play Billing's BillingClient (not served here). It answers as a store where
// nothing is bought: it connects, reports no purchases, lists each asked-for product with its id as
// title and no price, and a launched purchase flow ends user-cancelled. Answers arrive on the main
// looper, as the store's do. Only tests may make it report purchases, through ownedPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** In-app purchases the store reports as owned. Package-private: for tests only. */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final h purchasesListener;
    private boolean ready;

    private c_2(h purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a_2 f(Context context) {
        return new a_2();
    }

    /** Acknowledges a purchase. */
    public void a(final com.android.billingclient.api.a_2 params, final b_2 listener) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.c().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        handler.post(new Runnable() {
            public void run() {
                listener.a(new g(0));
            }
        });
    }

    /** Ends the connection. */
    public void b() {
        ready = false;
    }

    /** Whether a feature is supported. */
    public g c(String feature) {
        return new g(0);
    }

    /** Whether the client is connected. */
    public boolean d() {
        return ready;
    }

    /** Launches the purchase flow; the user cancels it. */
    public g e(Activity activity, f_2 params) {
        handler.post(new Runnable() {
            public void run() {
                purchasesListener.a(new g(1), null);
            }
        });
        return new g(0);
    }

    /** Queries owned purchases of one type ("inapp" or "subs"). */
    public Purchase.a_2 g(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            purchases.addAll(ownedPurchases);
        }
        return new Purchase.a_2(new g(0), purchases);
    }

    /** Queries product details: one per asked-for id. */
    public void h(final i params, final j listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skuList) {
            details.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            public void run() {
                listener.a(new g(0), details);
            }
        });
    }

    /** Starts the connection. */
    public void i(final e_2 listener) {
        handler.post(new Runnable() {
            public void run() {
                ready = true;
                listener.a(new g(0));
            }
        });
    }

    public static class a_2 {
        private h purchasesListener;

        public c_2 a() {
            return new c_2(purchasesListener);
        }

        /** Enables pending purchases. */
        public a_2 b() {
            return this;
        }

        /** Sets the purchases-updated listener. */
        public a_2 c(h listener) {
            this.purchasesListener = listener;
            return this;
        }
    }
}

/*
 * Keeps a connection to billingClient for an activity and gathers signature-checked purchases for
 * a BillingCallback. The constructor passes itself to the client builder and starts setup; once
 * setup reports response code 0, it calls onSetupSuccess and then queries existing purchases.
 * launchPurchaseFlow, queryPurchases2 and querySkuDetails go through executeWhenReady, which runs
 * the work at once while connected or reconnects first. Purchases from a query and from the
 * listener method a both pass through processPurchase, and the accumulated list goes to
 * onPurchasesUpdated.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingHelper implements h {

    /**
     * Verified purchases gathered so far. Only handleQueryResult clears it, so entries from
     * separate calls of a add up, and a purchase delivered twice is stored twice.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private BillingCallback listener;
    private c_2 billingClient;
    /**
     * Last setup response code, written only after the queued action has already run.
     */
    private int responseCode;
    private final Activity activity;
    /**
     * Set only by a setup callback with code 0, and cleared by that callback's b method.
     */
    private boolean connected;

    /**
     * When not connected, the action is queued on a fresh setup and runs only if that setup
     * returns code 0; on any other code it is dropped without retry.
     */
    private void executeWhenReady(Runnable executeCode) {
        if (connected) {
            executeCode.run();
        } else {
            startSetup(executeCode);
        }
    }

    public interface BillingCallback {
        void onSetupSuccess();
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingHelper(Activity context, BillingCallback listener) {
        Log.d("BillingManager", "Creating Billing client.");
        activity = context;
        this.listener = listener;
        c_2.a_2 builder = c_2.f(activity);
        builder.c(this);
        builder.b();
        billingClient = builder.a();
        Log.d("BillingManager", "Starting setup.");
        startSetup(new Runnable() {
            public void run() {
                BillingHelper.this.listener.onSetupSuccess();
                Log.d("BillingManager", "Setup successful. Querying inventory.");
                queryPurchases2();
            }
        });
    }

    /**
     * purchase.a() is passed as the signed data and purchase.d() as the signature. A failed check
     * only logs, and the purchase is not kept.
     */
    private void processPurchase(Purchase purchase) {
        if (!verifySignature(purchase.a(), purchase.d())) {
            Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        } else {
            Log.d("BillingManager", "Got a verified purchase: " + purchase);
            purchases.add(purchase);
        }
    }

    /**
     * An IOException from SignatureVerifier counts as a failed check and returns false; other
     * exceptions reach the caller.
     */
    private boolean verifySignature(String signedData, String signature) {
        final String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqyQ4+99K4uE9+sQlWHFsuTuyZkGy1jrouu++ezeKzauhNRbmKQFiu4LSYr6rl2LUz8Ns4eMuyb//1JQj04v25EIVwdj7bCgXz1UrPOxWy4ldtPHzkn7a6g/WDwyqcAoi6vcWl7JH5kMUdeIDSnAcMu0tt/i64VjOAVDeZA+d2TZC/GvlcvXBW4jgVyE17JEjC5s89Yyzat3aeLCvvWH/Tg2/46RJDXgzZXtt8oU9L5oTGqSJg+78Fi7l38DYwP9H30y8fS9wIT39+fHbhAoucD4A0ddOfvLztl0THEKlAtNGKGXlyJXHv2t7MyTsJxaJrUGNEquynIVaRra9txBJbQIDAQAB";
        try {
            return SignatureVerifier.verifyLicense(base64Key, signedData, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    @Override
    public void a(g billingResult, List<Purchase> purchaseList) {
        // This local shadows the responseCode field, which stays unchanged here.
        int responseCode = billingResult.a();
        if (responseCode == 0 && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                processPurchase(purchase);
            }
            listener.onPurchasesUpdated(purchases);
        } else if (responseCode == 1) {
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * A null result, a non-zero result.c() or a cleared client returns early and leaves earlier
     * purchases in place. Otherwise the list is cleared so the query replaces it, and the result
     * is fed through a like a live update.
     */
    private void handleQueryResult(Purchase.a_2 result) {
        if (billingClient == null || result == null || result.c() != 0) {
            return;
        }
        Log.d("BillingManager", "Query inventory was successful.");
        purchases.clear();
        a(result.a(), result.b());
    }

    /**
     * Runs without executeWhenReady, so it needs a live client and does not wait for a connection.
     * True means the request was handed over; its outcome is discarded by the empty callback.
     */
    public boolean consumePurchase(a_2 consumeParams) {
        if (billingClient == null) {
            return false;
        }
        b_2 listener = new b_2() {
            @Override
            public void a(g billingResult) {
                // the consume result is not used
            }
        };
        billingClient.a(consumeParams, listener);
        return true;
    }

    public boolean areSubscriptionsSupported() {
        // Calls billingClient directly, so the client must not have been cleared by destroy. Only
        // response code 0 counts as supported.
        g billingResult = billingClient.c("subscriptions");
        int responseCode = billingResult.a();
        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");
        // billingClient is cleared only when billingClient.d() is true; otherwise the field is
        // left as it was.
        if (billingClient != null && billingClient.d()) {
            billingClient.b();
            billingClient = null;
        }
    }

    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        executeWhenReady(new Runnable() {
                             @Override
                             public void run() {
                                 f_2.a_2 builder = f_2.e();
                                 builder.b(skuDetails);
                                 f_2 billingFlowParams = builder.a();
                                 billingClient.e(activity, billingFlowParams);
                             }
                         }
        );
    }

    public void queryPurchases2() {
        executeWhenReady(new Runnable() {
                             public void run() {
                                 try {
                                     // In-app results come first. Supported subscription results
                                     // are appended to the same list object, so one
                                     // handleQueryResult call covers both. If the subscription
                                     // step fails, the in-app results still go on; if the in-app
                                     // code is non-zero, handleQueryResult drops the whole result.
                                     Purchase.a_2 purchasesResult = billingClient.g("inapp");
                                     if (areSubscriptionsSupported()) {
                                         Purchase.a_2 subscriptionResult = billingClient.g("subs");
                                         if (subscriptionResult.c() == 0 && purchasesResult.b() != null
                                                 && subscriptionResult.b() != null) {
                                             purchasesResult.b().addAll(subscriptionResult.b());
                                         } else {
                                             Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                                         }
                                     } else if (purchasesResult.c() == 0) {
                                         Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                                     } else {
                                         Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.c());
                                     }
                                     handleQueryResult(purchasesResult);
                                 } catch (Throwable t) {
                                     handleQueryResult(null);
                                 }
                             }
                         }
        );
    }

    public void querySkuDetails(final String sku, final List<String> skuList, final j skuListener) {
        executeWhenReady(new Runnable() {
                             @Override
                             public void run() {
                                 i.a_2 params = i.c();
                                 params.b(skuList);
                                 params.c(sku);
                                 billingClient.h(params.a(), new j() {
                                     @Override
                                     public void a(final g billingResult, final List<SkuDetails> skuDetailsList) {
                                         skuListener.a(billingResult, skuDetailsList);
                                     }
                                 });
                             }
                         }
        );
    }

    /**
     * A non-zero response leaves connected as it was and skips the action, so queued work is lost.
     * A null action is allowed and only marks the connection.
     */
    public void startSetup(final Runnable executeOnSetupFinish) {
        billingClient.i(new e_2() {
            @Override
            public void a(g billingResult) {
                int response = billingResult.a();
                Log.d("BillingManager", "Setup finished. Response code: " + response);
                if (response == 0) {
                    connected = true;
                    if (executeOnSetupFinish != null) {
                        executeOnSetupFinish.run();
                    }
                }
                responseCode = response;
            }
            @Override
            public void b() {
                // Clearing connected makes the next executeWhenReady call run setup again before
                // its action.
                connected = false;
            }
        });
    }
}

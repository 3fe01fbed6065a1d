/*
 * Sells the premium edition through Google Play Billing via BillingHelper. onCreate creates the
 * helper with a PurchaseListener and builds the views. When the helper reports setup success, the
 * listener queries details for "premium_edition", fills the radio button and sale label, and keeps
 * the result in selectedSku for the purchase button. Purchase updates may be acknowledged through
 * the helper, are stored as true in the app preferences, and are followed by
 * app.refreshPremiumState(). onDestroy releases the helper.
 */
package com.pridatia.cameraselfie;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PurchaseActivity extends AppCompatActivity {

    App app;
    /**
     * The same preferences object as app.prefs, assigned in onCreate.
     */
    Prefs adFreeStore;
    BillingHelper billingHelper;
    /**
     * Null until the details query returns; purchaseSelected does nothing while it is null.
     */
    SkuDetails selectedSku;

    final static String[] skuList = new String[] {
        "premium_edition",
        "ad_block_monthly_200",
        "ad_block_annually_1800",
        "ad_block_annually_980",
        "ad_block_annually_500"
    };

    /**
     * Sale label text for each language; an empty text hides the label.
     */
    static String saleTextEn = "";
    static String saleTextJa = "";

    //-----------------------------------------------------------------------------------------
    //  Button handler for purchase
    //-----------------------------------------------------------------------------------------
	
    public void purchaseSelected() {
        // A tap before the details arrive, or a tap by a premium user, has no effect.
        if (!app.isPremium()) {
            if (selectedSku != null) {
                billingHelper.launchPurchaseFlow(selectedSku);
            }
        }
    }


    //-----------------------------------------------------------------------------------------
    //  Set layout and button handlers
    //-----------------------------------------------------------------------------------------

    void setupViews() {
        setContentView(R.layout.activity_purchase);

        // Return button
        ImageButton buttonBack = (ImageButton)findViewById(R.id.imageButtonReturn);
        buttonBack.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                finish();
            }
        });

        // Purchase button
        Button buttonPurchase = (Button)findViewById(R.id.buttonPurchase);
        buttonPurchase.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                purchaseSelected();
            }
        });
    }


    /**
     * Receives BillingHelper's setup and purchase callbacks and works on the enclosing activity's
     * fields and views.
     */
    private class PurchaseListener implements BillingHelper.BillingCallback {
        PurchaseListener() {  }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // An empty list changes nothing.
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {

                    // If purchase success
                    if (purchase.b() == 1) {

                        // If not acknowledged yet
                        if (!purchase.f()) {

                            // Handle acknowledge purchase
                            a_2.a_3 builder = a_2.b();
                            String token = purchase.c();
                            builder.b(token);
                            a_2 acknowledgePurchaseParams = builder.a();
                            // A false return only logs an event; the purchase is still stored
                            // below.
                            boolean isSucceema = billingHelper.consumePurchase(acknowledgePurchaseParams);

                            if (!isSucceema) {
                                app.logEvent("acknowledgePurchase_error", "in", PurchaseActivity.class.getSimpleName());
                            }
                        }
                    }

                    // Save purchased sku
                    adFreeStore.putBoolean(purchase.e(), true);

                    // The store above and this refresh run for every purchase in the list, outside
                    // the b() and f() checks; the preference key is the value of purchase.e().
                    app.refreshPremiumState();
                }
            }
        }

        @Override
        public void onSetupSuccess() {

            // This local list hides the static skuList, so only "premium_edition" is queried, as
            // product type "inapp".
            List<String> skuList = new ArrayList<>();
            skuList.add("premium_edition");

            // Show SKU info from Google Play
            billingHelper.querySkuDetails("inapp", skuList,
                new j() {
                    @Override
                    public void a(g billingResult, List<SkuDetails> skuDetailsList) {

                        try {

                            // Each returned item overwrites selectedSku and the same radio button,
                            // so the last one wins. An empty list leaves selectedSku null, and any
                            // exception in this callback is swallowed.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                RadioButton button = (RadioButton) findViewById(R.id.radioButtonPremiumEdition);
                                selectedSku = skuDetails;

                                String name = skuDetails.d();

                                // Keep the title as it is if there is no parenthesis
                                try {
                                    // The title is cut before its first parenthesis, so "Premium
                                    // (Selfie)" becomes "Premium ". Without a parenthesis, indexOf
                                    // gives -1, substring throws, and the title is kept.
                                    name = name.substring(0, name.indexOf("("));
                                }
                                catch (Throwable t) {  }

                                // Two lines, each indented by two spaces: the trimmed title, then
                                // the value of skuDetails.b().
                                button.setText("  " + name + "\n  " + skuDetails.b());

                                // Show Sale !
                                String saleText;
                                String jaLanguage = Locale.JAPANESE.getLanguage();
                                String lang = Locale.getDefault().getLanguage();

                                // Japanese devices get the Japanese text; every other language
                                // gets the English one.
                                if (lang.equals(jaLanguage)) {
                                    saleText = PurchaseActivity.saleTextJa;
                                } else {
                                    saleText = PurchaseActivity.saleTextEn;
                                }

                                TextView textViewSale = (TextView) findViewById(R.id.textViewSale);
                                if (saleText.length() > 0) {
                                    textViewSale.setVisibility(View.VISIBLE);
                                    textViewSale.setText(saleText);
                                }
                                else {
                                    textViewSale.setVisibility(View.GONE);
                                }
                            }

                        } catch (Throwable t) {
                        }
                    }
                }
            );

        }
    }



    //-----------------------------------------------------------------------------------------
    //  Override
    //-----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App)getApplication();
        adFreeStore = app.prefs;
        app.logEvent("purchase_activity_open", null, null);

        // Setup bindings to Google Play Billing
        billingHelper = new BillingHelper(this, new PurchaseListener());

        // Show Buy Premium Edition button
        setupViews();

    }


    @Override
    protected void onDestroy() {
        // Releases the billing connection made in onCreate.
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
    }


}

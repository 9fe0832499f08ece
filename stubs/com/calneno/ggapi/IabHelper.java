package com.calneno.ggapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Play in-app billing helper and the store behind it (neither is rebuilt here).
 * The store answers unpaid: a purchase flow fails and nothing is owned, unless a test of this
 * package sets pays. The key handed in is kept by no one. Answers come at once, on the caller's
 * thread.
 */
public class IabHelper {
    static final int RESULT_OK = 0;
    static final int RESULT_NOT_PAID = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Whether the store takes payment; only a test sets it. */
    boolean pays = false;
    private final String packageName;
    private final HashMap<String, Purchase> owned = new HashMap<String, Purchase>();

    public IabHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    /**
     * Does nothing in this stub; the real helper turns on its debug log output.
     */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Setup always succeeds in this stub; the real helper binds to the billing service and can
     * report that billing is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (!pays) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PAID, "Not paid: " + sku), null);
            return;
        }
        Purchase purchase = new Purchase(sku, packageName, developerPayload);
        owned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchased: " + sku), purchase);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory read."),
                new Inventory(new HashMap<String, Purchase>(owned)));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (owned.remove(purchase.getSku()) == null) {
            listener.onConsumeFinished(purchase, new IabResult(RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Consumed: " + purchase.getSku()));
        }
    }

    /** There is no store screen, so no result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Nothing is released in this stub, since no service is bound; the real helper unbinds from
     * the billing service.
     */
    public void dispose() {
    }
}

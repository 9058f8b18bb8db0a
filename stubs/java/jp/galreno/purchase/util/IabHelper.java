/*
 * Stand-in for the in-app billing client (a billing service that is not rebuilt). Setup succeeds,
 * the inventory holds only what a test's own call to recordPurchases put there, and every
 * purchase flow answers unpaid: a failed result and no purchase.
 */
package jp.galreno.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Set<String> recorded = new HashSet<String>();

    public boolean asyncInProgress;
    private boolean debug;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests alone: the products that the inventory reports as bought, replacing any before. */
    public static synchronized void recordPurchases(String... skus) {
        recorded.clear();
        recorded.addAll(Arrays.asList(skus));
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryListener listener) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : recorded) {
                inventory.addPurchase(new Purchase(sku, ""));
            }
        }
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String extraData) {
        if (debug) {
            Log.d("IabHelper", "purchase of " + sku + " answered unpaid");
        }
        listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Not paid."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

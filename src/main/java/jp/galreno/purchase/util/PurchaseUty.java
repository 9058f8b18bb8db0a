/*
 * Wraps IabHelper for in-app billing. init builds the helper from a key returned by a native
 * method, runs setup and then queries the inventory for the SKUs held in PurchaseStore, writing
 * each one's owned state back to the store. purchase launches the flow for one SKU. Its result
 * arrives only if the host activity forwards its results to onActivityResult. Both listeners
 * report through the PurchaseCallback set by setListener.
 */
package jp.galreno.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import jp.co.branenia.gentoshacomics.smartboys.MainActivity;

public class PurchaseUty {

	private IabHelper helper;
	private Context context;
	private String sku;
	private MainActivity.PurchaseCallback listener;
	
	private native String getkeydata();

	// 購入済みアイテム照会リスナー
	IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (helper == null)
				return;

			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				return;
			}

			
			PurchaseStore store = PurchaseStore.getInstance();
            List<String> skus = store.getSkuList();
			
            // SKUs of two characters or fewer are skipped here and in init, so they are never
            // queried and their purchased flag stays unchanged.
            for (int i = 0, m = skus.size(); i < m; ++i) {
            	if(skus.get(i).length() <= 2)
            		continue;
	            // A SKU that is missing from the inventory is stored as not purchased.
	            Purchase purchase = inventory.getPurchase(skus.get(i));
	            boolean ret = (purchase != null && verifyPurchase(purchase));
	            store.setPurchased(skus.get(i), ret);
            }
			
            // Reports success once the whole list is written, even if no SKU is owned.
            notifySuccess();
		}
	};

	// 購入リスナー
	IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			if (helper == null)
				return;

			if (result.isFailure()) {
				logError("Error purchasing: " + result);
			} else if (!verifyPurchase(purchase)) {
				logError("Error purchasing. Authenticity verification failed.");
			} else {
				PurchaseStore store = PurchaseStore.getInstance();

				store.getSkuList();

				// Only the SKU saved by purchase is marked as owned; a result for any other SKU
				// returns without notifying the listener either way.
				if(purchase.getSku().equals(sku)){
					// Item bought.
					store.setPurchased(sku, true);
					notifySuccess();
				}
				return;
			}

			// Reached after a failed result or a failed verification.
			notifyFailure();
		}
	};

	public void init() {
		String keydata = getkeydata();
		helper = new IabHelper(context, keydata);
		
		helper.enableDebugLogging(false);
		helper.startSetup(new IabHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					logError("Problem setting up in-app billing: " + result);
					return;
				}

				// Quit if the helper is gone.
				if (helper == null)
					return;
				
				List<String> oskus = PurchaseStore.getInstance().getSkuList();
				List<String> skus = new java.util.ArrayList<String>();
				for (int i = 0, m = oskus.size(); i < m; ++i) {
					if(oskus.get(i).length() <= 2)
						continue;
					skus.add(oskus.get(i));
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				helper.queryInventoryAsync(true, skus, queryListener);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (helper == null)
			return;
		
		helper.handleActivityResult(requestCode, resultCode, data);
	}

	public void purchase(Activity activity, String skuId) {
		if (helper == null)
			return;

		// Refuses to start a second flow while IabHelper has one running, and nothing is reported
		// to the listener in that case.
		if (helper.asyncInProgress) {
			logError("mAsyncInProgress now");
			return;
		}

		// Saved so purchaseListener can match the returned purchase against it.
		sku = skuId;
		
		// IabHelper matches this request code in handleActivityResult, so the result is delivered
		// only when the activity passes its results to onActivityResult.
		helper.launchPurchaseFlow(activity, skuId,
				93560125, purchaseListener, "");
	}
	
	public void setContext(Context ctx) {
		context = ctx;
	}
	
	void logError(String msg) {
		Log.e("purchaseuty", "**** purchaseuty Error: " + msg);
	}
	
    public void setListener(MainActivity.PurchaseCallback listener) {
        this.listener = listener;
    }
    
	boolean verifyPurchase(Purchase purchase) {
		purchase.getDeveloperPayload();
		// 購入の検証は行わず常に成功とする
		boolean verified = true;
		
		return verified;
	}

    public void notifySuccess() {
        if (listener != null) {
            listener.onPurchaseSuccess();
        }
    }

    public void notifyFailure() {
        if (listener != null) {
            listener.onPurchaseFailure();
        }
    }

}

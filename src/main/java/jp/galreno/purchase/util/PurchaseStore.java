package jp.galreno.purchase.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products of the catalog and whether each is bought. The purchase state lives only for the
 * process: it comes from the billing inventory each time the catalog loads.
 */
public class PurchaseStore {

	private static PurchaseStore instance;

	private final List<String> skus = new ArrayList<String>();
	private final Map<String, Boolean> purchased = new HashMap<String, Boolean>();

	private PurchaseStore() {
	}

	public static synchronized PurchaseStore getInstance() {
		if (instance == null)
			instance = new PurchaseStore();
		return instance;
	}

	/**
	 * Starts from an empty store: no product known, none bought.
	 */
	public synchronized void load() {
		skus.clear();
		purchased.clear();
	}

	/**
	 * Adds the product to the list asked of the billing inventory, once.
	 */
	public synchronized void registerProduct(String productId) {
		if (!skus.contains(productId))
			skus.add(productId);
	}

	public synchronized void setPurchased(String productId, boolean bought) {
		purchased.put(productId, bought);
	}

	/**
	 * False for a product never set.
	 */
	public synchronized boolean isPurchased(String productId) {
		Boolean bought = purchased.get(productId);
		return bought != null && bought;
	}

	public synchronized List<String> getSkuList() {
		return new ArrayList<String>(skus);
	}
}

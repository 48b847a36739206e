package store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app store's in-app billing service. It is always there and sells nothing: its
 * inventory is empty and a purchase flow ends unpaid. Only a test's own call (recordPurchase) puts
 * a purchase in the inventory.
 */
public final class PlayStore {
	/** sku → {purchase data, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private PlayStore() {
	}

	public static boolean isAvailable() {
		return true;
	}

	/** The owned items: sku → {purchase data, signature}. */
	public static synchronized Map<String, String[]> ownedItems() {
		return new LinkedHashMap<String, String[]>(owned);
	}

	/** A purchase flow: the buyer is never charged here, so nothing is bought. */
	public static boolean buy(String sku) {
		return false;
	}

	/** For tests only: the store reports this item as owned. */
	public static synchronized void recordPurchase(String sku, String purchaseData, String signature) {
		owned.put(sku, new String[] {purchaseData, signature});
	}

	public static synchronized void clear() {
		owned.clear();
	}
}

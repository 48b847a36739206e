package com.quavaren.player.error;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store reported, by product id. */
public final class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		// Null when the store reported no purchase for that product id.
		return purchases.get(sku);
	}
}

package com.quavaren.player.error;

/** Told the items the store reports as owned. */
public interface InventoryQueryCallback {
	/**
	 * The inventory is filled even when the result is a failure.
	 */
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}

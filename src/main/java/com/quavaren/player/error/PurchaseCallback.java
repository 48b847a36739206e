package com.quavaren.player.error;

/** Told how a purchase flow ended; the purchase is null when nothing was bought. */
public interface PurchaseCallback {
	/**
	 * Code 0 comes with the purchase, code 1 with null.
	 */
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}

package com.quavaren.player.error;

/** Told when the billing setup has finished. */
public interface BillingSetupCallback {
	/**
	 * Runs on the helper's handler thread, with code 0 or 3.
	 */
	void onSetupFinished(BillingResult result);
}

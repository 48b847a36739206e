/*
 * Callback for the end of billing setup. On failure it turns billing off and ends the front end's
 * loading state. On success it starts the inventory query with the front end's shared inventory
 * listener.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.error.BillingResult;
import com.quavaren.player.error.BillingSetupCallback;

final class BillingSetupListener implements BillingSetupCallback
{
	final BillingSetupTask owner;

	BillingSetupListener(BillingSetupTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSetupFinished(BillingResult result)
	{
		Log.d("eDitionPlayer.Player", "initializeGooglePlayBilling: Setup finished.");

		if (!result.isSuccess())
		{
			// Oh no, there was a problem
			owner.frontEnd.disableBilling();
			Log.i("eDitionPlayer.Player", "initializeGooglePlayBilling: Problem setting up in-app billing: " + result);

			Log.d("eDitionPlayer.Player", "initializeGooglePlayBilling.End");
			// No inventory query is started on this path, so loading has to be finished here.
			owner.frontEnd.finishLoading();

			return;
		}

		// setup succeeded, query the inventory
		Log.d("eDitionPlayer.Player", "initializeGooglePlayBilling: Setup successful. Querying inventory.");
		// The helper reached here was stored on the front end by BillingSetupTask before setup
		// began.
		owner.frontEnd.billingHelper.queryInventory(owner.frontEnd.inventoryListener);
	}
}

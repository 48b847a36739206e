/*
 * Runnable that creates and initializes the front end's billing helper, then starts setup with a
 * listener that continues the flow.
 */
package com.quavaren.player.activities;

import com.quavaren.player.error.BillingHelper;

final class BillingSetupTask implements Runnable
{
	final FrontEnd frontEnd;

	BillingSetupTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		// Stored on the front end first so BillingSetupListener can reach it through
		// frontEnd.billingHelper.
		frontEnd.billingHelper = new BillingHelper(frontEnd, "");
		frontEnd.billingHelper.initialize();

		frontEnd.billingHelper.startSetup(new BillingSetupListener(this));
	}
}

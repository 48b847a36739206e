/*
 * Button listener for the billing-unavailable alert that dismisses the clicked dialog; dismissing
 * rather than cancelling means no cancel listener runs.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener
{
	final BillingUnavailableDialogTask owner;

	DismissDialogClickListener(BillingUnavailableDialogTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

/*
 * Runnable that shows a cancelable alert saying in-app billing is unavailable, with the app icon
 * and one localized OK button.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.landrover.officialmagazine.R;

final class BillingUnavailableDialogTask implements Runnable
{
	final FrontEnd frontEnd;

	BillingUnavailableDialogTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		// billing is not available, show an alert message
		AlertDialog alertDialog = new AlertDialog.Builder(frontEnd).create();
		alertDialog.setTitle("In-App Billing");
		alertDialog.setMessage("Google Play In-App Billing Service Not Available!");
		alertDialog.setCancelable(true);
		alertDialog.setIcon(frontEnd.getAppIcon());
		// The neutral button's listener only dismisses the dialog, so pressing OK changes no other
		// state.
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, frontEnd.getLocalizedString(R.string.ok), new DismissDialogClickListener(this));
		// Builds and shows a dialog, so it has to run on the UI thread, as Android requires.
		alertDialog.show();
	}
}

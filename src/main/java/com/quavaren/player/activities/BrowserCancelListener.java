/*
 * Cancel listener that closes the owning Browser activity as soon as the dialog it is attached to
 * is cancelled.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class BrowserCancelListener implements DialogInterface.OnCancelListener
{
	final Browser browser;

	BrowserCancelListener(Browser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		browser.finish();
	}
}

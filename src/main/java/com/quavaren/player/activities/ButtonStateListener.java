/*
 * Dialog click listener that puts the front end's action buttons into a download-only state: read,
 * delete and buy disabled, download enabled.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ButtonStateListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	ButtonStateListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Each button is checked on its own because any of them may be null.
		if (frontEnd.readButton != null)
			frontEnd.readButton.setEnabled(false);

		if (frontEnd.downloadButton != null)
			frontEnd.downloadButton.setEnabled(true);

		if (frontEnd.deleteButton != null)
			frontEnd.deleteButton.setEnabled(false);

		if (frontEnd.buyButton != null)
			frontEnd.buyButton.setEnabled(false);
	}
}

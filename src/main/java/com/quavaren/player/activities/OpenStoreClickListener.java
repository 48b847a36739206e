/*
 * Dialog button listener that opens AppConfig.marketUrl with a view intent, leaving the system to
 * pick which app handles the link.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quavaren.player.config.AppConfig;

final class OpenStoreClickListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	OpenStoreClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.marketUrl));
		frontEnd.startActivity(intent);
	}
}

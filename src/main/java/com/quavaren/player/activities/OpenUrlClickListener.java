/*
 * Click listener that opens AppConfig.websiteUrl in the in-app Browser activity, passed as the URL
 * extra, rather than handing the link to another app.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.view.View;

import com.quavaren.player.config.AppConfig;

final class OpenUrlClickListener implements View.OnClickListener
{
	final FrontEnd frontEnd;

	OpenUrlClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(frontEnd, Browser.class);
		intent.putExtra("URL", AppConfig.websiteUrl);
		frontEnd.startActivity(intent);
	}
}

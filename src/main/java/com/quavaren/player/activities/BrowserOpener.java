/*
 * Handles URL clicks by opening the Browser activity with the URL under the "URL" extra, started
 * for a result with request code 2.
 */
package com.quavaren.player.activities;

import android.content.Intent;

import com.quavaren.player.element.UrlClickListener;
import com.landrover.officialmagazine.R;

final class BrowserOpener implements UrlClickListener {
	final Player player;

	BrowserOpener(Player player) {
		this.player = player;
	}

	@Override
	public final void onUrlClicked(String url) {
		Intent browser = new Intent(this.player, Browser.class);
		browser.putExtra("URL", url);
		this.player.startActivityForResult(browser, 2);
		// Called right after starting the activity so that the slide-in-bottom, slide-out-top pair
		// replaces the default transition for that launch.
		this.player.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}
}

/*
 * Keeps every link inside the Browser's WebView and hides its loading indicators when a page
 * finishes.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landrover.officialmagazine.R;

final class BrowserWebClient extends WebViewClient {
	
	final Browser browser;

	BrowserWebClient(final Browser browser) {

		this.browser = browser;

	}


	public final void onPageFinished(final WebView view, final String url) {

		// Skipped once the browser is closing. Exceptions from finding or hiding the views are
		// ignored.
		if (!browser.closing) {
			try {
				browser.findViewById(R.id.progressBrowser).setVisibility(View.GONE);
				if (browser.progressDialog.isShowing()) {
					browser.progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

	}

	public final boolean shouldOverrideUrlLoading (final WebView view, final String url) {

		// Any other URL is loaded in the same view and the bare webkit asset folder is ignored.
		// Returning true stops the system from handling either case.
		if (!url.equals("file:///android_asset/webkit/")) {
			view.loadUrl(url);
		}

		return true;

	}

}

/*
 * Web view client for the Infinity activity. After each real page load it calls the page's appInit
 * with online, downloaded and new-version flags. When the current URL fails to load, it blanks the
 * view and shows an alert that ends the activity. It maps each navigation, by the code from
 * Infinity.getUrlType, to an app action, a mail chooser, an in-view load or the Browser activity.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landrover.officialmagazine.R;

final class InfinityWebClient extends WebViewClient {
	final Infinity activity;

	InfinityWebClient(Infinity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Skipped so that the blank page loaded by onReceivedError runs no script and closes no
		// menus.
		if (!url.equals("about:blank")) {
			// Each placeholder becomes 0 or 1. For example, online with one download and versionId
			// 2 gives appInit(1, 1, 1). The typeof check makes pages without appInit ignore the
			// call.
			String presetCode = "(function (){if (typeof(appInit)==\"function\"){appInit(#ONLINE, #DOWNLOADED, #NEWVERSION)}})()"
					.replace("#ONLINE", activity.offlineMode ? "0" : "1")
					.replace("#DOWNLOADED",
							activity.getDownloadedCount() != 0 ? "1" : "0")
					.replace(
							"#NEWVERSION",
							activity.getDownloadedCount() != activity.versionId ? "1"
									: "0");
			// evaluateJavascript exists from KitKat onward; older releases run the script through
			// a javascript: URL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				activity.webView.evaluateJavascript(presetCode, null);
			else
				activity.webView.loadUrl("javascript:" + presetCode);
			activity.closeToolbarMenus();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Only a failure of the current main URL is shown to the user; failures of other URLs are
		// just logged.
		if (failingUrl.equalsIgnoreCase(activity.currentUrl)) {
			activity.webView.loadUrl("about:blank");
			final AlertDialog alert = new AlertDialog.Builder(activity).create();
			alert.setIcon(activity.getAppIcon());
			alert.setCancelable(false);
			alert.setTitle(activity.loadString(R.string.warning));
			alert.setMessage(activity
					.loadString(R.string.unavailable_content_online));
			alert.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getResources()
					.getString(R.string.ok), new ErrorDialogListener(this));
			alert.show();
		}
		Log.e("eDitionPlayer.Player", "Infinity.onReceivedError: ["
				+ failingUrl + "] code=" + errorCode);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means WebView does not load the URL itself. Case 1 and the internal-link
		// branch load it with view.loadUrl and return false.
		boolean result = true;
		// action codes as returned by Infinity.getUrlAction
		switch (Infinity.getUrlType(url)) {
		case -1:
			result = true;
			break;

		case 1:
			view.loadUrl(url);
			result = false;
			break;

		case 2:
			activity.finish();
			result = true;
			break;

		case 3:
			activity.trackAnalytics(url);
			result = true;
			break;

		case 4:
			activity.loadFileIntoPage(url);
			result = true;
			break;

		case 5: {
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			// "mailto:a@b?subject=Hi" splits into "a@b" and "subject=Hi"; substring(8) drops
			// "subject=", giving "Hi". A query that does not start with subject= gives no subject.
			final String[] temp = url.replace("mailto:", "").split("\\?");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { temp[0] });
			if (temp.length > 1 && temp[1].startsWith("subject="))
				intent.putExtra(Intent.EXTRA_SUBJECT, temp[1].substring(8));
			activity.startActivity(Intent.createChooser(intent,
					activity.loadString(R.string.send_mail_chooser_title)));
			activity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
			result = true;
		}
			break;

		case 6:
		case 7:
			activity.startDownload();
			result = true;
			break;

		case 8:
			activity.showClearCacheDialog();
			result = true;
			break;

		case 9:
			activity.forceReload();
			result = true;
			break;

		default: {
			final Intent intent = new Intent(activity, Browser.class);
			String tempUrl = url;
			// A link carrying the 20-character *edge_external_link* prefix is handled with that
			// prefix cut off.
			if (url.startsWith("*edge_external_link*"))
				tempUrl = url.substring(20);
			// External links open in the Browser activity, with the URL in the URL extra, only
			// when online; when offline nothing opens, but the URL is still reported as handled.
			if (!activity.isLocalServerUrl(tempUrl)) {
				if (!activity.offlineMode) {
					intent.putExtra("URL", tempUrl);
					activity.startActivity(intent);
				}
				result = true;
			} else {
				// Internal links load without the external-link prefix.
				view.loadUrl(tempUrl);
				result = false;
			}
		}
			break;
		}
		return result;
	}
}

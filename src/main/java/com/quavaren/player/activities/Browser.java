package com.quavaren.player.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.landrover.officialmagazine.R;

/**
 * In-app web page: loads the "URL" extra and keeps the links it follows inside; a remote page
 * shows a loading dialog that closes the browser when cancelled ("local" = "1" marks app pages).
 */
public class Browser extends Activity {
	boolean closing;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		final WebView webView = (WebView) findViewById(R.id.webViewBrowser);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BrowserWebClient(this));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new BrowserCancelListener(this));
		// A missing "local" extra counts as remote, since equals is called on the constant. App
		// pages get no dialog that a cancel could close the browser from.
		if (!"1".equals(getIntent().getStringExtra("local"))) {
			progressDialog.show();
		}
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public void finish() {
		closing = true;
		// The dialog goes before the activity does, so it does not outlive its window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.finish();
	}
}

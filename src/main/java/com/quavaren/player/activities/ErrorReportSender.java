/*
 * When the "LastError" shared preferences hold an error text under key "0", a long click opens a
 * share chooser for a plain-text email carrying that text plus the activity's debugInfo. It
 * returns true to consume the click only when a report was offered. With no stored error it
 * returns false, so the long click is not handled.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.view.View;

/**
 * Listener for error reporting
 */
final class ErrorReportSender implements View.OnLongClickListener {
	final FrontEnd activity;

	ErrorReportSender(FrontEnd activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View event) {
		String errorDetails = this.activity.getSharedPreferences("LastError", 0).getString("0", null);
		if(errorDetails != null) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.EMAIL", new String[] { "support@mailhost.example" });
			intent.putExtra("android.intent.extra.SUBJECT", "Error report");
			// The body is the stored error, a blank line, then the debug info.
			intent.putExtra("android.intent.extra.TEXT", errorDetails + "\n\n" + this.activity.debugInfo);
			this.activity.startActivity(Intent.createChooser(intent, "Send error report using ..."));
			// Sets the slide animation used for the chooser that was just started.
			this.activity.overridePendingTransition(com.landrover.officialmagazine.R.anim.slide_in_bottom, com.landrover.officialmagazine.R.anim.slide_out_top);
			return true;
		}
		return false;
	}
}

package com.quavaren.player.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.landrover.officialmagazine.R;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;

import java.io.File;

/**
 * The diagnostics screen: collects the app, device, cache and catalogue state and mails it with
 * the cached catalogue and the last login reply ("authResponse").
 */
public class Tools extends Activity {
	View startButton;
	/** Cleared while a report is collected; set again by its cancel. */
	boolean online = true;
	ProgressDialog progressDialog;
	StringBuilder reportBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		startButton = findViewById(R.id.buttonDiagnostics);
		startButton.setOnClickListener(new DiagnosticsClickListener(this));
		findViewById(R.id.buttonToolsClose).setOnClickListener(new ToolsCloseListener(this));
	}

	/** The login reply attached to the report is removed once the screen closes, after the mail app has read it. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The path is built the same way as in collectDiagnostics, from external storage plus
		// ROOT.
		new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "temp/aure.txt").delete();
	}

	String loadString(int id) {
		return getResources().getString(id);
	}

	Drawable getAppIcon() {
		return getResources().getDrawable(R.drawable.specific_app_icon);
	}

	/** The report's text: one line per fact. */
	void collectDiagnostics() {
		final File root = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT);
		// The cached catalogue is stored under misc/ with the MD5 hex of "package.dump" as its
		// name.
		final File catalogue = new File(root, "misc/" + Common.md5Hex("package.dump"));
		// list() gives null when the folder is missing or unreadable; the report counts that as 0
		// entries.
		final String[] cached = root.list();
		// A fresh builder on each run, so a repeated report does not carry the previous text.
		reportBuilder = new StringBuilder();
		reportBuilder.append("App: ").append(getPackageName()).append('\n');
		reportBuilder.append("Device: ").append(Build.MODEL).append(", Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
		reportBuilder.append("Network: ").append(Common.isNetworkAvailable(this) ? "available" : "none").append('\n');
		reportBuilder.append("Cache: ").append(root.getPath()).append(", ").append(cached == null ? 0 : cached.length).append(" entries\n");
		// length() is read only when the file exists.
		reportBuilder.append("Catalogue: ").append(catalogue.exists() ? catalogue.length() + " bytes" : "not cached").append('\n');
	}
}

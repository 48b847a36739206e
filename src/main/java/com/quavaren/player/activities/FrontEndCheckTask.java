/*
 * Decides how the front end proceeds after startup. With no package file, it shows a warning whose
 * only button finishes the activity, unless suppressDialogs is set. While startState is -1 it
 * reposts retryTask; otherwise it starts the player. finishCheck runs in every branch.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.landrover.officialmagazine.R;

final class FrontEndCheckTask implements Runnable {
	final FrontEnd activity;

	FrontEndCheckTask(FrontEnd activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (null == activity.packageInfo || null == activity.packageInfo.file) {
			final AlertDialog alert = new AlertDialog.Builder(activity).create();
			alert.setTitle(activity.getLocalizedString(R.string.warning));
			alert.setMessage(activity.getLocalizedString(R.string.no_package_present));
			alert.setCancelable(false);
			alert.setButton(DialogInterface.BUTTON_NEUTRAL,
					activity.getLocalizedString(R.string.continue_caption),
					new ContinueDialogListener(this));
			alert.setIcon(activity.getAppIcon());
			if (!FrontEnd.suppressDialogs)
				alert.show();
		} else if (activity.startState == -1) {
			// Once more than 4000 ms have passed since startTime the retry runs at once; before
			// that it is delayed by 2000 ms.
			if (SystemClock.uptimeMillis() - activity.startTime > 4000)
				activity.handler.post(activity.retryTask);
			else
				activity.handler.postDelayed(activity.retryTask, 2000);
		} else
			activity.player.start();
		activity.finishCheck();
	}
}

/*
 * Reports the end of a download on the handler's thread, reached through DownloadFinishRunnable.
 * stopRequested separates a completed download from a stopped one, and downloadFailed separates a
 * failure from a user cancel. A completed download with the dialog showing displays size and
 * speed, then DismissDialogRunnable closes it five seconds later. With the dialog hidden, a toast
 * is shown instead.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quavaren.player.download.ResourceCache;
import com.landrover.officialmagazine.R;

final class DownloadCallback implements Callback {
	
	final Infinity owner;

	DownloadCallback(final Infinity owner) {

		this.owner = owner;

	}


	public final void onDone() {

		owner.sendAction("issuedownloadprogress");
		if (!owner.stopRequested) {
			if (owner.progressDialog.isShowing()) {
				// For example, 52428800 bytes in 20 s gives 50.00 MB and 50 * 8 / 20 = 20.00 Mbps.
				final float duration = (SystemClock.uptimeMillis() - owner.startTime) / 1000.0F;
				final float downloaded = owner.downloadStats.value / 1048576.0F;
				float speedf = owner.downloadStats.value * 8F / 1048576.0F / duration;

				owner.saveDownloadSpeed(downloaded, speedf);
				owner.progressDialog.setMessage((new StringBuilder(String.valueOf(owner.loadString(R.string.download_message_end)))).append(" (").append(String.format("%.2f", new Object[] {
					Float.valueOf(downloaded)
				})).append(" MB @ ").append(String.format("%.2f", new Object[] {
					Float.valueOf(speedf)
				})).append(" Mbps)").toString());
				// Both buttons are hidden so only the summary remains during the five-second wait.
				owner.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.INVISIBLE);
				owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);

				owner.handler.postDelayed(new DismissDialogRunnable(this), 5000L);
			} else {
				owner.notifyDownloadComplete();
				Toast.makeText(owner, owner.loadString(R.string.downloaded), Toast.LENGTH_LONG).show();
			}
		} else {
			owner.notifyDownloadComplete();
			if (owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
			// The cache is flagged as cancelled again for a stop that did not come from the cancel
			// button, such as a failure.
			ResourceCache.cancelled = true;
			owner.downloading = false;
			if (!owner.downloadFailed) {
				Toast.makeText(owner, owner.loadString(R.string.download_canceled), Toast.LENGTH_LONG).show();
			} else {
				Log.d("ReaderApp.Player", "Download error.");
				final AlertDialog dialog = (new AlertDialog.Builder(owner)).create();
				dialog.setIcon(owner.getAppIcon());
				dialog.setCancelable(false);
				dialog.setTitle(owner.loadString(R.string.download_error_title));
				dialog.setMessage(owner.loadString(R.string.download_error_msg));
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, owner.getResources().getString(R.string.ok), new DismissListener2(this));
				dialog.show();
			}
		}
		// The notification sound plays in every branch.
		owner.playNotificationSound();

	}

}

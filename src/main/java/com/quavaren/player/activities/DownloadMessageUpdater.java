/*
 * Refreshes the progress dialog text with the finished-item count, megabytes fetched and average
 * speed since startTime.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

import com.landrover.officialmagazine.R;

final class DownloadMessageUpdater implements Runnable {
	
	final Infinity owner;

	DownloadMessageUpdater(final Infinity owner) {

		this.owner = owner;

	}


	public final void run() {

		// For example, 10485760 bytes after 4 s gives 10.00 MB and 10 * 8 / 4 = 20.00 Mbps. With
		// zero elapsed time the division gives Infinity or NaN, which String.format prints as
		// text.
		float duration = (SystemClock.uptimeMillis() - owner.startTime) / 1000.0F;
		float downloaded = owner.downloadStats.value / 1048576.0F;
		float speedf = owner.downloadStats.value * 8F / 1048576.0F / duration;
		// lastProgress counts every finished item, failed ones included.
		owner.progressDialog.setMessage((new StringBuilder(String.valueOf(owner.loadString(R.string.download_message_start)))).append(" (").append(owner.lastProgress).append(") ").append(String.format("%.2f", new Object[] {
			Float.valueOf(downloaded)
		})).append(" MB @ ").append(String.format("%.2f", new Object[] {
			Float.valueOf(speedf)
		})).append(" Mbps").toString());

	}

}

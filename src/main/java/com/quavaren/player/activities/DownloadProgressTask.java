/*
 * Rewrites the progress dialog message with the elapsed count, megabytes received so far and the
 * average rate since downloadStartTime.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

import com.landrover.officialmagazine.R;

final class DownloadProgressTask implements Runnable {
	final Player player;

	DownloadProgressTask(Player player) {
		this.player = player;
	}

	@Override
	public final void run() {
		float elapsed = (SystemClock.uptimeMillis() - this.player.downloadStartTime)/1000f;
		float sizeMb = (float)this.player.downloadState.value/(1024f*1024f);
		// Binary megabits over elapsed seconds: 5,242,880 bytes after 4 s gives 5.00 MB and 40 / 4
		// = 10.00 Mbps; an elapsed of 0 gives Infinity or NaN, not an exception.
		float rateMbps = ((float)this.player.downloadState.value*8f/(1024f*1024f))/elapsed;
		this.player.progressDialog.setMessage(this.player.getString(R.string.download_message_start)+" ("+this.player.elapsedCount+") "+String.format("%.2f", sizeMb)+" MB @ "+String.format("%.2f", rateMbps)+" Mbps");
	}
}

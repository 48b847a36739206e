/*
 * Reacts to the player's download and page events. When a download ends, it reports size and speed
 * in the progress dialog if that is still open, or otherwise shows a toast; in every branch it
 * then calls onDownloadFinished. On reaching page index 0 it hides bars and the cover as
 * configured and jumps to the remembered page.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.landrover.officialmagazine.R;

final class DownloadListenerImpl implements PlayerCallback {
	final Player player;

	DownloadListenerImpl(Player player) {
		this.player = player;
	}

	@Override
	public void onRefresh() {
		if (!player.downloadFailed) {
			if (player.progressDialog.isShowing()) {
				final float seconds = (float) (SystemClock.uptimeMillis() - player.downloadStartTime) / 1000;
				final float mb = (float) player.downloadState.value / 1048576;
				// Megabytes times 8 gives megabits, so speed is in Mbps: for example, 10485760
				// bytes over 4 s is 10 MB, 80 Mb and 20 Mbps.
				final float speed = mb * 8 / seconds;
				Player.saveDownloadStats(player, mb, speed);
				player.progressDialog.setMessage(player.getString(R.string.download_message_end) + " ("
						+ String.format("%.2f", mb) + " MB @ "
						+ String.format("%.2f", speed) + " Mbps)");
				player.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
						.setVisibility(View.INVISIBLE);
				player.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
						.setVisibility(View.INVISIBLE);
				// Both buttons are now invisible, and DownloadDismissTask cancels the dialog five
				// seconds later.
				player.loadHandler.postDelayed(new DownloadDismissTask(this), 5000);
			} else
				Toast.makeText(player,
						player.getString(R.string.downloaded),
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(player,
					player.getString(R.string.download_canceled),
					Toast.LENGTH_LONG).show();
		player.onDownloadFinished();
	}

	@Override
	public void onPageChanged(int pageIndex) {
		if (pageIndex == 0) {
			if (player.hideTaskbar)
				player.bottomBar.setVisibility(View.GONE);
			if (player.contentIds.length == 0)
				player.coverImage.setVisibility(View.GONE);
			if (Player.currentPage != 1)
				player.goToPage(Player.currentPage, true, 180);
		}
	}
}

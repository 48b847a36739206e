package com.quavaren.player.activities;

import android.os.SystemClock;
import android.util.Log;

import com.quavaren.player.download.InfinityDownloader;
import com.quavaren.player.download.ResourceCache;

final class DownloadTask2 implements Runnable {
	
	final Infinity owner;

	DownloadTask2(final Infinity owner) {

		this.owner = owner;

	}


	public final void run() {

		try {
			ResourceCache.cancelled = false;
			owner.publicationLoader = new InfinityDownloader();
			owner.publicationLoader.setListener(owner.downloadListener);
			int downloadResult = owner.publicationLoader.download(owner.editionId, owner.downloadHtml, owner.downloadStats);
			owner.downloadFailed = downloadResult == -1;
			owner.stopRequested = downloadResult != 0;
			owner.handler.post(owner.progressUpdater);
			if (downloadResult == 0) {
				owner.saveDownloadedCount(owner.versionId);
				// The library brings the state up to date on return, as after a clear.
				owner.resultCode = 1000001;
			} else {
				Log.e("ReaderApp.Player", "Download canceled.");
			}

			final float duration = (SystemClock.uptimeMillis() - owner.startTime) / 1000.0F;
			float downloaded = owner.downloadStats.value / 1048576.0F;
			float speedf = owner.downloadStats.value * 8F / 1048576.0F / duration;
			Log.d("ReaderApp.Player", "Download request completed. Total: " + String.format("%.2f", new Object[] {
				Float.valueOf(downloaded)
			}) + " MB. Speed: " + String.format("%.2f", new Object[] {
				Float.valueOf(speedf)
			}) + " Mbps.");
			
		} catch (Exception e) {
			Log.e("ReaderApp.Player", "downloadPublication: " + e.getMessage());
		}

		owner.handler.post(new DownloadFinishRunnable(this));
		owner.publicationLoader = null;
		owner.downloading = false;

	}

}

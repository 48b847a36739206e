/*
 * Cancel handler for the download-all progress dialog. It stops the bulk download, raises the
 * ResourceCache cancel flag and cancels the given downloader if there is one. It then shows the
 * cancelled message and cancels the dialog.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.quavaren.player.download.InfinityDownloader;
import com.quavaren.player.download.ResourceCache;
import com.landrover.officialmagazine.R;

final class CancelDownloadClickListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	private final InfinityDownloader callback;

	CancelDownloadClickListener(FrontEnd frontEnd, InfinityDownloader callback)
	{
		this.frontEnd = frontEnd;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Log.d("eDitionPlayer.Player", "progressDownloadDialog.Cancel");
		frontEnd.stopDownloadAll();
		// The flag is static, so it is shared by all ResourceCache users rather than tied to this
		// dialog.
		ResourceCache.cancelled = true;
		if (callback != null)
			callback.cancel();

		frontEnd.downloadDialog.setMessage(frontEnd.getLocalizedString(R.string.download_all_message_canceled));
		frontEnd.downloadDialog.cancel();

		// Cleared last, after every stop request has been issued.
		frontEnd.downloading = false;
	}
}

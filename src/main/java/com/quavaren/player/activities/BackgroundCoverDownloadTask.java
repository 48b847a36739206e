/*
 * Background job that waits until the front end allows downloads, then fetches the cover of each
 * publication index entry in order and refreshes cover status after each one.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.download.ResourceCache;

final class BackgroundCoverDownloadTask implements Runnable
{
	final FrontEnd frontEnd;

	BackgroundCoverDownloadTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		Log.d("eDitionPlayer.Player", "backgroundCoverDownload WAIT");
		// Polls every 200 ms; the exiting flag also ends the wait, so the thread finishes during
		// shutdown even if downloads were never allowed.
		while (!FrontEnd.exiting && !frontEnd.downloadsAllowed)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
			}
		}
		Log.d("eDitionPlayer.Player", "backgroundCoverDownload START");
		if (!FrontEnd.exiting && frontEnd.publicationIndex != null && frontEnd.publicationIndex.entries != null)
		{
			// Exiting is checked on every pass, so a shutdown stops the loop after the cover in
			// progress.
			for (int i = 0; !FrontEnd.exiting && i < frontEnd.publicationIndex.entries.length; i++)
			{
				ResourceCache.downloadCover(frontEnd.publicationIndex.entries[i].folder, frontEnd.publicationIndex.entries[i].id, frontEnd.publicationIndex.entries[i].version);
				FrontEnd.updateCoverStatus();
			}
		}
		Log.d("eDitionPlayer.Player", "backgroundCoverDownload END.");
	}
}

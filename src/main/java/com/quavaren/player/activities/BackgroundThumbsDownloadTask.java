/*
 * Background job that waits until the front end allows downloads, then fetches each publication
 * index entry's thumbnail and refreshes cover status after each one.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

final class BackgroundThumbsDownloadTask implements Runnable
{
	final FrontEnd frontEnd;

	BackgroundThumbsDownloadTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		Log.d("eDitionPlayer.Player", "backgroundThumbsDownload WAIT");
		// Same 200 ms poll as the cover task; an interrupt is swallowed, so only the two flags end
		// the wait.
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

		Log.d("eDitionPlayer.Player", "backgroundThumbsDownload START");
		if (!FrontEnd.exiting && frontEnd.publicationIndex != null && frontEnd.publicationIndex.entries != null)
		{
			// One counter is made per run and handed to every thumbnail download, so whatever
			// downloadOtherResource tallies in it builds up across the whole loop.
			Counter counter = new Counter();
			for (int i = 0; !FrontEnd.exiting && i < frontEnd.publicationIndex.entries.length; i++)
			{
				ResourceCache.downloadOtherResource(frontEnd.publicationIndex.entries[i].thumbnail, frontEnd.publicationIndex.entries[i].id, 0, "thumb", frontEnd.publicationIndex.entries[i].version, false, counter);
				FrontEnd.updateCoverStatus();
			}
		}
		Log.d("eDitionPlayer.Player", "backgroundThumbsDownload END.");
	}
}

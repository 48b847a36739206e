/*
 * Sets mediaLoaded to false as soon as any slot of any loaded view reports an empty image, and to
 * true otherwise. When the view array exists and every slot is filled, it also stamps
 * lastEventTime with uptimeMillis. With no view array, media counts as loaded.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

final class PlaybackStateChecker implements Runnable {
	final Player player;

	PlaybackStateChecker(final Player player) {
		this.player = player;
	}

	@Override
	public final void run() {
		// check if media downloading progressed
		if(this.player.bitmapLoader.bitmaps != null) {
			// A busy flag or a released array ends both loops early, and control falls through to
			// mediaLoaded = true.
			for(int i = 0; !this.player.busy && this.player.bitmapLoader.bitmaps != null && i < this.player.bitmapLoader.bitmaps.length; i++)
				for(int j = 0; !this.player.busy && this.player.bitmapLoader.bitmaps != null && j < this.player.bitmapLoader.bitmaps[i].count; j++)
					// exit if media in this page is loading
					if(this.player.bitmapLoader.bitmaps[i].isImageEmpty(j)) {
						this.player.mediaLoaded = false;
						return;
					}
			this.player.mediaLoaded = true;
			// Marks when all media was found loaded.
			this.player.lastEventTime = SystemClock.uptimeMillis();
		} else
			this.player.mediaLoaded = true;
	}
}

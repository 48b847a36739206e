/*
 * When playback completes it logs the event and, unless the media player reports track -1, clears
 * the playing state of that audio item.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final Player player;

	MediaCompletionListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		Log.d("eDitionPlayer.Player", "OnCompletionListener ");
		int currentItem = this.player.mediaPlayer.getTrack();
		if (currentItem != -1) {
			this.player.audioItems.bitmaps[currentItem].setPlaying(false);
		}
	}
}

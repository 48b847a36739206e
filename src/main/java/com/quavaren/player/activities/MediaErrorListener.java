/*
 * On a playback error it clears the playing state of the current audio item unless the media
 * player reports track -1.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

final class MediaErrorListener implements android.media.MediaPlayer.OnErrorListener {
	final Player player;

	MediaErrorListener(Player player) {
		this.player = player;
	}

	@Override
	public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		int currentItem = this.player.mediaPlayer.getTrack();
		if (currentItem != -1) {
			this.player.audioItems.bitmaps[currentItem].setPlaying(false);
		}
		// Returning false leaves the error unhandled, so MediaPlayer then calls its completion
		// listener as well.
		return false;
	}
}

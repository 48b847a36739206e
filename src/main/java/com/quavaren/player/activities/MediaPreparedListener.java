/*
 * Starts the player's media player as soon as preparation finishes, so playback begins without a
 * separate start call.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	final Player player;

	MediaPreparedListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer) {
		this.player.mediaPlayer.start();
	}
}

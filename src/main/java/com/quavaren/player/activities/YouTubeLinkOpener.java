package com.quavaren.player.activities;

import android.content.Intent;
import android.net.Uri;

import com.quavaren.player.element.LinkListener;
import com.keyes.youtube.OpenYouTubePlayerActivity;

/**
 * Opener for YouTube media
 */
final class YouTubeLinkOpener implements LinkListener {
	final Player player;

	YouTubeLinkOpener(final Player player) {
		this.player = player;
	}
	
	@Override
	public final void onLinkTapped(final String url) {
		// Without download permission, the download dialog is shown instead of the player.
		if(Player.allowDownload) {
			Player.stopAudio();
			// Other media is released first, then the tapped url is handed over as a ytv: URI.
			final Intent intent = new Intent(null, Uri.parse("ytv://" + url), player, OpenYouTubePlayerActivity.class);
			this.player.startActivity(intent);
		} else {
			Player.showOfflineDialog(player);
		}
	}
}

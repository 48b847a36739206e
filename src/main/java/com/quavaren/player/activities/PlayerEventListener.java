/*
 * Panel toggle handler that stops any current audio and plays the MP3 for the toggled item;
 * isPagingEnabled is called first only when downloads are not allowed.
 */
package com.quavaren.player.activities;

import com.quavaren.player.element.PanelActionListener;

final class PlayerEventListener implements PanelActionListener {
	final Player player;

	PlayerEventListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onToggle(int index, int id, String url, boolean isBg, boolean isBody) {
		if (!Player.allowDownload) {
			Player.isPagingEnabled();
		}
		Player.stopAudio();
		Player.playMp3(this.player, index, id, url, isBg, isBody);
	}
}

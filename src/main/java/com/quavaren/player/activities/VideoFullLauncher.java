/*
 * Video click handler: when downloads are allowed it stops audio and opens VideoFull with a fade,
 * passing the clip's ids, path, edition and audio track; otherwise it shows the offline dialog.
 */
package com.quavaren.player.activities;

import android.content.Intent;

import com.quavaren.player.element.VideoClickListener;
import com.landrover.officialmagazine.R;

final class VideoFullLauncher implements VideoClickListener {
	final Player player;

	VideoFullLauncher(Player player) {
		this.player = player;
	}

	@Override
	public final void onVideoClicked(int index, int id, String name) {
		if (Player.allowDownload) {
			Player.stopAudio();
			Intent player = new Intent(this.player, VideoFull.class);
			// The index argument is stored under the "id" key and the id argument under "index".
			player.putExtra("id", index);
			player.putExtra("index", id);
			player.putExtra("path", name);
			player.putExtra("editionId", Player.editionId);
			player.putExtra("versionId", this.player.audioTrack);
			this.player.startActivity(player);
			this.player.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			Player.showOfflineDialog(this.player);
		}
	}
}

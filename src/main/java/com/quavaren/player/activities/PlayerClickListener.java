/*
 * Dispatches the player's toolbar buttons by view id: back, menu, TOC, search, and first, last,
 * previous or next page. Each click first records lastEventTime.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.landrover.officialmagazine.R;

final class PlayerClickListener implements View.OnClickListener {
	final Player player;

	PlayerClickListener(Player player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.lastEventTime = SystemClock.uptimeMillis();
		switch (v.getId()) {
		case R.id.buttonBack:
			player.finish();
			break;

		case R.id.buttonPlayerMenu:
			player.openOptionsMenu();
			break;

		case R.id.buttonTOC:
			player.coverImage.showContextMenu();
			break;

		case R.id.buttonSearch:
			// Search opens TextSearch only when allowDownload is set, and the result comes back
			// with request code 5; otherwise only a toast is shown.
			if (Player.allowDownload) {
				final Intent intent = new Intent(player, TextSearch.class);
				intent.putExtra("editionId", Player.editionId);
				intent.putExtra("projectName", player.authToken);
				intent.putExtra("editionTitle", player.editionTitle);
				intent.putExtra("lastSearchText", player.searchQuery);
				intent.putExtra("lastSearchType", player.searchIndex);
				player.startActivityForResult(intent, 5);
				player.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);
			} else {
				Toast.makeText(player,
						"OFFLINE SEARCH NOT IMPLEMENTED. YET.",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.buttonLast:
			// Last jumps to the start of the spread that holds page pageCount2; First always goes
			// to page 1.
			player.goToPage(Player.getSpreadStart(player.pageCount2), false, 181);
			break;

		case R.id.buttonFirst:
			player.goToPage(1, false, 181);
			break;

		case R.id.buttonPrev:
			player.goToPrevPage(180, false);
			break;

		case R.id.buttonNext:
			player.goToNextPage(false);
			break;
		}
	}
}

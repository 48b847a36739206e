/*
 * Fetches a text box's HTML through ResourceCache on a worker thread and stores it as the box's
 * content on the UI thread, unless the player has become busy.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Task for loading HTML content of text boxes
 */
final class TextBoxLoadTask extends AsyncTask {

	final Player player;
	int pageIndex, itemIndex, textIndex;

	private TextBoxLoadTask(Player player) {
		super();
		this.player = player;
	}

	TextBoxLoadTask(Player player, byte unused) {
		this(player);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String result = null;
		// Params: [0] cell index, [1] item index (used only in the thread name), [2] text box
		// index.
		Thread.currentThread().setName("***taskLoadTextBoxHTML#" + ((Integer[]) params)[1]);
		if (!player.busy) {
			pageIndex = ((Integer[]) params)[0];
			itemIndex = ((Integer[]) params)[1];
			textIndex = ((Integer[]) params)[2];
			Counter downloadedFile = new Counter();
			result = ResourceCache.downloadOtherResource(
					Player.book.cells[pageIndex].textBoxes[textIndex].url,
					Player.editionId, Player.book.cells[pageIndex].textBoxes[textIndex].id,
					"textbox", player.audioTrack, false, downloadedFile);
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		String result = (String) resultObject;
		// A non-null result means doInBackground set the indices, so they are valid here.
		if (result != null && !player.busy) {
			Player.book.cells[pageIndex].textBoxes[textIndex].content = result;
		}
	}
}

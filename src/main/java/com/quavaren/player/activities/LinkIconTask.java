package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.config.AppConfig;
import com.quavaren.player.model.Counter;

/*
 * This task loads the icon image of a link element
 */

final class LinkIconTask extends AsyncTask<Integer, Integer, Bitmap> {
	final Player player;
	int linkIndex;
	int pageIndex;

	private LinkIconTask(final Player player) {
		this.player = player;
	}

	// the byte argument is not used
	LinkIconTask(final Player player, final byte tag) {
		this(player);
	}

	@Override
	protected Bitmap doInBackground(final Integer... params) {
		Thread.currentThread().setName("***taskLoadLinkIcon");

		// Only params[1] and params[3] are read; the other positions are ignored by this task.
		linkIndex = params[1];
		pageIndex = params[3];
		Bitmap bitmap = null;

		// hasPage takes a 1-based page number, hence the +1 on the 0-based index.
		// The page's links are mounted again when it is shown again, and a turn empties the list.
		if (!player.busy && player.elementList.isInRange(pageIndex + 1) && linkIndex < player.elementList.views.size()) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = AppConfig.bitmapConfig;

			final Counter counter = new Counter();
			final String srcFileName = ResourceCache.downloadOtherResource((player.baseUrl + player.elementList.views.get(linkIndex).getLinkStyle().iconStyle.url), Player.editionId, player.elementList.choices.get(linkIndex).getSelected(), "link", player.audioTrack, false, counter);
			bitmap = BitmapFactory.decodeFile(srcFileName, options);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// A null result, e.g. a failed download or decode, leaves the link's current bitmap
		// untouched.
		if (!player.busy && result != null && player.elementList.isInRange(pageIndex + 1) && linkIndex < player.elementList.views.size()) {
			player.elementList.views.get(linkIndex).setBitmap(result);
		}
	}

}

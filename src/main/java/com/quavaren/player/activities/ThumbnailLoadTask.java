/*
 * Runnable that decodes the image file at the given path with the given options and sets the
 * result on page view slot 1, which the constructor fixes.
 */
package com.quavaren.player.activities;

import android.graphics.BitmapFactory;

import com.quavaren.player.util.Common;

final class ThumbnailLoadTask implements Runnable {
	final Player player;
	private final int arg0;
	private final String arg1;
	private final BitmapFactory.Options arg2;

	ThumbnailLoadTask(Player player, String path, BitmapFactory.Options options) {
		this.player = player;
		arg0 = 1;
		arg1 = path;
		arg2 = options;
	}

	@Override
	public final void run() {
		Common.setImage(this.player.pageViews[arg0], BitmapFactory.decodeFile(arg1, arg2));
	}
}

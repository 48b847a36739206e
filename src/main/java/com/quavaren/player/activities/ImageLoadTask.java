/*
 * Runnable that decodes the image file at the given path with the given options and sets the
 * result on page view slot 1, which the constructor fixes.
 */
package com.quavaren.player.activities;

import android.graphics.BitmapFactory;

import com.quavaren.player.util.Common;

final class ImageLoadTask implements Runnable {
	final Player player;
	private final int slot;
	private final String arg0;
	private final BitmapFactory.Options arg1;

	ImageLoadTask(Player player, String path, BitmapFactory.Options options) {
		this.player = player;
		this.slot = 1;
		arg0 = path;
		arg1 = options;
	}

	@Override
	public final void run() {
		Common.setImage(this.player.pageViews[this.slot], BitmapFactory.decodeFile(arg0, arg1));
	}
}

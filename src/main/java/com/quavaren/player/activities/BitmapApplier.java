package com.quavaren.player.activities;

import android.graphics.Bitmap;

/**
 * Applies a decoded bitmap on the UI side, but only while the holder still shows this page and the
 * view exists.
 */
final class BitmapApplier implements Runnable {
    final Player player;
    private final int page;
    private final int slot;
    private final Bitmap bitmap;

    BitmapApplier(Player player, int page, int slot, Bitmap bitmap) {
        this.player = player;
        this.page = page;
        this.slot = slot;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (!player.busy && Player.pictureHolder.isInRange(1 + this.page) && Player.pictureHolder.hasBitmapAt(this.slot)) {
            Player.pictureHolder.bitmaps[this.slot].setBitmap(this.bitmap);
            // Scale is applied after the bitmap is set, using the page's current sample size.
            Player.pictureHolder.bitmaps[this.slot].applyScale(Player.scaleFactor(), Player.layoutParams, Player.pageSampleSizes[this.page]);
        }
    }
}

package com.quavaren.player.activities;

import android.graphics.Bitmap;

/**
 * Runnable that puts a finished bitmap into one slot of the shared element holder and scales it to
 * the current layout. It does this only if the player is idle, the holder still covers the page
 * and the slot still holds a view.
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
        // The check runs when the runnable executes, not when it is posted. isInRange takes page
        // numbers from 1, so the zero-based page is shifted by one.
        if (!player.busy && Player.elements.isInRange(1 + this.page) && Player.elements.hasBitmapAt(this.slot)) {
            Player.elements.bitmaps[this.slot].setBitmap(this.bitmap);
            Player.elements.bitmaps[this.slot].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[this.page]);
        }
    }
}

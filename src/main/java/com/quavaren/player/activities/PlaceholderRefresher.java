package com.quavaren.player.activities;

import android.graphics.Bitmap;

/**
 * Runnable that runs only while the player is idle and the shared element holder still covers this
 * page. It clears the bitmap of every element view that is not visible and whose image the book
 * marks as cached.
 */
final class PlaceholderRefresher implements Runnable {
    final Player player;
    private final int page;

    PlaceholderRefresher(Player player, int page) {
        this.player = player;
        this.page = page;
    }

    @Override
    public final void run() {
        if (!player.busy && Player.elements.isInRange(1 + this.page)) {
            for (int i = 0; i < Player.elements.bitmaps.length; i++) {
                // Each view's tag must be an Integer holding the index of its image in the page's
                // image list.
                int pageId = ((Integer) Player.elements.bitmaps[i].getTag()).intValue();
                if (Player.book.cells[this.page].images[pageId].cached && Player.elements.bitmaps[i].getVisibility() != 0) {
                    Player.elements.bitmaps[i].setBitmap((Bitmap) null);
                }
            }
        }
    }
}

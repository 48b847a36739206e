package com.quavaren.player.activities;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Downloads downloadable items of a page and then of the adjacent page, sharing a budget of 30
 * newly readable files.
 */
final class PreloadCounter implements Runnable {
    final Player player;
    private final int page;
    private final int slot;

    PreloadCounter(Player player, int page, int slot) {
        this.player = player;
        this.page = page;
        this.slot = slot;
    }

    @Override
    public final void run() {
        int i = 0;
        Counter counter = new Counter();
        int i2 = 0;
        for (int i3 = 0; !this.player.busy && i2 <= 30 && i3 < Player.book.chapters[this.page].items.length; i3++) {
            if (Player.book.chapters[this.page].items[i3].downloadable) {
                String fullPath = ResourceCache.downloadPictureResource(Player.book.chapters[this.page].items[i3].path, Player.editionId, Player.book.chapters[this.page].items[i3].number, Player.pageLoadedFlags[this.page], counter);
                // Counts only files that are readable but not already in the asset source, so
                // cached items do not use up the budget.
                if (!this.player.assetSource.exists(fullPath) && this.player.assetSource.isReadable(fullPath)) {
                    i2++;
                }
            }
        }
        // A slot of -1 means no adjacent page. The second page gets whatever budget the first left
        // over.
        if (this.slot != -1 && i2 < 30) {
            // The adjacent chapter index is slot - 1, so slot must be at least 1.
            int adjacentPage = this.slot - 1;
            if (!Player.book.chapters[adjacentPage].isEmpty()) {
                int remaining = 30 - i2;
                i = 0;
                i2 = 0;
                for (; !this.player.busy && i <= remaining && i2 < Player.book.chapters[adjacentPage].items.length; i2++) {
                    if (Player.book.chapters[adjacentPage].items[i2].downloadable) {
                        String fullPath = ResourceCache.downloadPictureResource(Player.book.chapters[adjacentPage].items[i2].path, Player.editionId, Player.book.chapters[adjacentPage].items[i2].number, Player.pageLoadedFlags[adjacentPage], counter);
                        if (!this.player.assetSource.exists(fullPath) && this.player.assetSource.isReadable(fullPath)) {
                            i++;
                        }
                    }
                }
            }
        }
    }
}

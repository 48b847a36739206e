package com.quavaren.player.activities;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Background job that downloads preloadable pictures and registers each new file in the player's
 * asset source, stopping once the player is busy. It walks this page's images first. Then, if a
 * slot is given and fewer than 30 files were added, it walks the cell at index slot - 1 with
 * whatever allowance remains.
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
        // i2 counts the files newly added; the loop continues while that count is 30 or less, the
        // player is idle and images remain.
        for (int i3 = 0; !this.player.busy && i2 <= 30 && i3 < Player.book.cells[this.page].images.length; i3++) {
            if (Player.book.cells[this.page].images[i3].preload) {
                String fullPath = ResourceCache.downloadPictureResource(Player.book.cells[this.page].images[i3].url, Player.editionId, Player.book.cells[this.page].images[i3].id, Player.pageLoadedFlags[this.page], counter);
                // A file is counted only if it was absent and addFile succeeds; the download call
                // runs for every preload image either way.
                if (!this.player.assetSource.contains(fullPath) && this.player.assetSource.addFile(fullPath)) {
                    i2++;
                }
            }
        }
        // A slot of -1 skips the second pass.
        if (this.slot != -1 && i2 < 30) {
            int adjacentPage = this.slot - 1;
            if (!Player.book.cells[adjacentPage].hasNoPictures()) {
                // For example, 12 files added on this page leave an allowance of 18 for the
                // neighboring cell.
                int remaining = 30 - i2;
                i = 0;
                i2 = 0;
                // The counters are reused: i now counts additions and i2 walks the neighbor's
                // images.
                for (; !this.player.busy && i <= remaining && i2 < Player.book.cells[adjacentPage].images.length; i2++) {
                    if (Player.book.cells[adjacentPage].images[i2].preload) {
                        String fullPath = ResourceCache.downloadPictureResource(Player.book.cells[adjacentPage].images[i2].url, Player.editionId, Player.book.cells[adjacentPage].images[i2].id, Player.pageLoadedFlags[adjacentPage], counter);
                        if (!this.player.assetSource.contains(fullPath) && this.player.assetSource.addFile(fullPath)) {
                            i++;
                        }
                    }
                }
            }
        }
    }
}

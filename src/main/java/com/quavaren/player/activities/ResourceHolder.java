package com.quavaren.player.activities;

import com.quavaren.player.element.PhotoGalleryElement;
import com.quavaren.player.element.SwipeGallery;

/**
 * Holds the photo gallery and swipe gallery views mounted for one page spread, keyed by pageIndex.
 * releaseAll recycles each view's images before dropping both arrays, and reset calls it before
 * storing the new index. The gallery tasks use isReady and the two presence checks, before and
 * after their background work, to confirm that the spread and the view are still current.
 */
final class ResourceHolder {
    public int pageIndex;
    PhotoGalleryElement[] bitmaps;
    SwipeGallery[] swipeBitmaps;
    final Player player;

    private ResourceHolder(Player player) {
        this.player = player;
    }

    final void releaseAll() {
        int i = 0;
        if (this.bitmaps != null) {
            int len = this.bitmaps.length;
            for (int i2 = 0; i2 < len; i2++) {
                if (this.bitmaps[i2] != null) {
                    this.bitmaps[i2].recycleImages();
                }
            }
        }
        this.bitmaps = null;
        if (this.swipeBitmaps != null) {
            int len = this.swipeBitmaps.length;
            while (i < len) {
                if (this.swipeBitmaps[i] != null) {
                    this.swipeBitmaps[i].recycle();
                }
                i++;
            }
        }
        this.swipeBitmaps = null;
    }

    public final void reset(int pageIndex) {
        releaseAll();
        this.pageIndex = pageIndex;
    }

    public final boolean isReady(int page) {
        // Page 1 always matches. Any other page is rounded down to the spread size and compared:
        // with spread size 2, page 7 gives 6.
        return page == 1 || this.pageIndex == page - (page % Player.spreadSizes[Player.pendingPage]);
    }

    public final boolean hasPictureAt(int index) {
        // The arrays are read through the player's bitmapLoader, not through this instance. The
        // index must be below the array length and its entry non-null.
        return this.player.bitmapLoader.bitmaps != null && index < this.player.bitmapLoader.bitmaps.length && this.player.bitmapLoader.bitmaps[index] != null;
    }

    public final boolean hasSwipePictureAt(int index) {
        return this.player.bitmapLoader.swipeBitmaps != null && index < this.player.bitmapLoader.swipeBitmaps.length && this.player.bitmapLoader.swipeBitmaps[index] != null;
    }

    ResourceHolder(Player player, byte b) {
        this(player);
    }
}

/*
 * Holds the animated element views mounted for one page spread, keyed by the spread-start page in
 * pageIndex, with a list of loaded page indices. reset releases and drops every view and clears
 * the list before storing the new page. The query methods let background loaders confirm that
 * their page and slot are still current before they touch a view.
 */
package com.quavaren.player.activities;

import com.quavaren.player.element.AnimatedView;

import java.util.ArrayList;
import java.util.List;

final class BitmapHolder {
    public int pageIndex;
    AnimatedView[] bitmaps;
    final Player player;
    List loadedIndices;

    public BitmapHolder(Player player) {
        this.player = player;
        this.loadedIndices = new ArrayList();
    }

    /**
     * Each view is released before its reference is dropped; a null array or null entries are
     * skipped.
     */
    final void clearBitmaps() {
        int i = 0;
        if (this.bitmaps != null) {
            int len = this.bitmaps.length;
            while (i < len) {
                if (this.bitmaps[i] != null) {
                    this.bitmaps[i].release();
                    this.bitmaps[i] = null;
                }
                i++;
            }
        }
        this.bitmaps = null;
        this.loadedIndices.clear();
    }

    public final void reset(int index) {
        clearBitmaps();
        this.pageIndex = index;
    }

    public final boolean isEmpty() {
        return this.bitmaps == null || this.bitmaps.length == 0;
    }

    public final boolean isInRange(int slot) {
        // Page 1 always counts as in range. Any other page is rounded down to a multiple of the
        // current spread size and compared to pageIndex: with spread size 2, page 5 gives 5 - 1 =
        // 4.
        return slot == 1 || this.pageIndex == slot - (slot % Player.spreadSizes[Player.pendingPage]);
    }

    public final boolean hasBitmapAt(int index) {
        return this.bitmaps != null && index < this.bitmaps.length && this.bitmaps[index] != null;
    }

    public final int indexOfPage(int page) {
        // The page is boxed so the list matches it by value; the result is -1 when the page is
        // absent.
        return this.loadedIndices.indexOf(Integer.valueOf(page));
    }
}

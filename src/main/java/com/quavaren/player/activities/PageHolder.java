package com.quavaren.player.activities;

import com.quavaren.player.element.AudioElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the audio elements mounted for one page spread, keyed by pageIndex, with a list of pending
 * items. reset drops the element array and clears the pending list before storing the new index.
 */
final class PageHolder {
    public int pageIndex;
    AudioElement[] bitmaps;
    final Player player;
    List pending;

    public PageHolder(Player player) {
        this.player = player;
        this.pending = new ArrayList();
    }

    final void clearBitmaps() {
        int i = 0;
        if (this.bitmaps != null) {
            int len = this.bitmaps.length;
            while (i < len) {
                // Entries are only dropped here; nothing is released first, unlike the animated
                // views in BitmapHolder.
                this.bitmaps[i] = null;
                i++;
            }
        }
        this.bitmaps = null;
    }

    public final void reset(int pageIndex) {
        clearBitmaps();
        this.pageIndex = pageIndex;
        this.pending.clear();
    }

    public final boolean isEmpty() {
        // A present but zero-length array still counts as not empty.
        return this.bitmaps == null;
    }
}

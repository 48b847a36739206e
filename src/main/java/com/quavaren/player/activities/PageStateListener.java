package com.quavaren.player.activities;

/**
 * Per-slot page lifecycle: a page is closing, its holder is ready, its image is ready.
 */
public interface PageStateListener {
    void onPageLoaded(int slot, int page);

    void onPageError(int slot, int page);

    void onPageSelected(int slot, int page);
}

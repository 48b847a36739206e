package com.quavaren.player.activities;

/**
 * Per-slot page lifecycle: started, ready, finished.
 */
public interface PageStateListener {
    void onPageStarted(int slot, int page);

    void onPageReady(int slot, int page);

    void onPageFinished(int slot, int page);
}

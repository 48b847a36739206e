package com.quavaren.player.activities;

/**
 * Callback to the player's host for a refresh request and for a change of spread index.
 */
public interface PlayerCallback {
    void onRefresh();

    void onPageChanged(int spreadIndex);
}

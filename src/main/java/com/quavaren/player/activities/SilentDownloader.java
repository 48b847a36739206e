package com.quavaren.player.activities;

import android.util.Log;

/**
 * Runnable that runs the player's silent download and logs the status it returns. Any exception is
 * swallowed, and the initial status value is logged instead.
 */
final class SilentDownloader implements Runnable {
    final Player player;

    SilentDownloader(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        int status = -666;
        try {
            status = Player.runSilentDownload(this.player);
        } catch (Exception e) {
        }
        Log.d("eDitionPlayer.Player", "silentBackgroundDownloader.End (Status=" + status + ")");
    }
}

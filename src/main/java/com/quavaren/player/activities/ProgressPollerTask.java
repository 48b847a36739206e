package com.quavaren.player.activities;

/**
 * Posts downloadProgressTask every 200 ms until the download ends, fails or the chrome is locked.
 */
final class ProgressPollerTask implements Runnable {

	final Player player;
    
    ProgressPollerTask(Player player) {
        this.player = player;
    }

    
    public final void run() {
        while ((!player.chromeLocked) && (player.downloading) && (!player.downloadFailed)) {
        	player.loadHandler.post(player.downloadProgressTask);
            Player.sleepUntilStopped(200);
        }
    }
}

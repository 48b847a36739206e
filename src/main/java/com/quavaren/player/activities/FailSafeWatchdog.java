package com.quavaren.player.activities;

import android.os.SystemClock;
import android.util.Log;

/**
 * Background loop that runs until chromeLocked is set. Once a second it checks whether the loading
 * bar is still showing more than ten seconds after the last page change, and if so it reports a
 * page error for the displayed slot and page.
 */
final class FailSafeWatchdog implements Runnable {
    final Player player;

    FailSafeWatchdog(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        while (!this.player.chromeLocked) {
            Player.sleepUntilStopped(1000);
            // 0 is View.VISIBLE. The error is reported again on every pass while the bar stays
            // visible.
            if (this.player.loadingBar.getVisibility() == 0) {
                long elapsed = SystemClock.uptimeMillis() - this.player.lastPageChangeTime;
                // Elapsed time is in milliseconds; the log shows it in whole seconds.
                if (elapsed > 10000) {
                    Log.w("eDitionPlayer.Player", "failSafeForOnPageHolderReady: page=" + Player.getCurrentPage() + " time=" + (elapsed / 1000));
                    this.player.pageListener.onPageError(Player.getDisplayedChild(), Player.getCurrentPage());
                }
            }
        }
        if (this.player.chromeLocked) {
        }
    }
}

/*
 * Posts progressUpdater to the activity's handler every 200 ms while downloading is true and
 * canceled is false. DownloadTask clears downloading as its final step.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

final class ProgressPoster implements Runnable {

    final FrontEnd activity;

    ProgressPoster(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (activity.downloading && !activity.canceled) {
            activity.handler.post(activity.progressUpdater);
            SystemClock.sleep(200);
        }
    }
}

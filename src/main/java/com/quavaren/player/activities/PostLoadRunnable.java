/*
 * Runnable that shows FrontEnd's current screen again, passing 0 for both extra arguments, and
 * only then starts the download queue.
 */
package com.quavaren.player.activities;

final class PostLoadRunnable implements Runnable {
    final FrontEnd frontEnd;

    PostLoadRunnable(FrontEnd end)
    {
        this.frontEnd = end;
    }

    @Override
    public final void run()
    {
        this.frontEnd.showScreen(this.frontEnd.getCurrentScreen(), 0, 0);
        this.frontEnd.downloadQueue.start();
    }
}

/*
 * Hides the loading bar and enables page interaction once the first pages are shown; it is posted
 * to the main handler from InitLoadTask's final progress step.
 */
package com.quavaren.player.activities;

import android.view.View;

final class InitFinishRunnable implements Runnable {
    final InitLoadTask task;

    InitFinishRunnable(InitLoadTask t) {
        super();
        this.task = t;
    }

    @Override
    public final void run() {
        this.task.player.loadingBar.setVisibility(View.GONE);
        Player.enablePageInteraction(this.task.player);
    }
}

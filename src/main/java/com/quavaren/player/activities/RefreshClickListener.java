/*
 * View click handler that clears the cache, refreshes the view and then shows the screen for the
 * current viewMode with both remaining arguments set to zero, in that order.
 */
package com.quavaren.player.activities;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

    final FrontEnd activity;

    RefreshClickListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FrontEnd.clearCache(activity);
        activity.refreshView();
        activity.showScreen(activity.viewMode, 0, 0);
    }
}

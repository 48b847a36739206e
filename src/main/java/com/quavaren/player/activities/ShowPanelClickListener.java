/*
 * View click handler that marks the activity busy, makes its loading view visible and then starts
 * an AuthCheckTask for that activity.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ShowPanelClickListener implements View.OnClickListener {

    final FrontEnd activity;

    ShowPanelClickListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FrontEnd.setBusy(activity, true);
        activity.loadingView.setVisibility(View.VISIBLE);
        (new AuthCheckTask(activity)).execute();
    }
}

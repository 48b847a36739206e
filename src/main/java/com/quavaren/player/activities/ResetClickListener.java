/*
 * Dialog button handler that resets reading, switches the activity to mode 2 and then closes its
 * dialogs, in that order.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {

    final FrontEnd activity;

    ResetClickListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FrontEnd.resetReading(activity);
        activity.setMode(2);
        activity.dialogs.close();
    }
}

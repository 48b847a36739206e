/*
 * Dialog button handler that calls FrontEnd.continueReading first and then closes the activity's
 * dialogs, whichever button was pressed.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final FrontEnd activity;

    ConfirmClickListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FrontEnd.continueReading(activity);
        activity.dialogs.close();
    }
}

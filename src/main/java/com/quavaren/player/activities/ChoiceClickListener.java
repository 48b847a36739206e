/*
 * Dialog button handler whose mode picks the action: mode 1 calls FrontEnd.resetReading, and any
 * other value calls FrontEnd.continueReading, in both cases on the stored activity.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {

    final FrontEnd activity;
    private final int mode;

    ChoiceClickListener(FrontEnd activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode == 1)
            FrontEnd.resetReading(activity);
        else
            FrontEnd.continueReading(activity);
    }
}

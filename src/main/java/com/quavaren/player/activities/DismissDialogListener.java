/*
 * Dialog button handler that dismisses the dialog delivering the click, whichever button was
 * pressed.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final FrontEnd activity;

    DismissDialogListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

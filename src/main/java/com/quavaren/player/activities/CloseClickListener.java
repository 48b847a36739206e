/*
 * Dialog button handler that calls reset on the activity's pageListener, whichever dialog or
 * button delivered the click.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {

    final FrontEnd activity;

    CloseClickListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.pageListener.reset();
    }
}

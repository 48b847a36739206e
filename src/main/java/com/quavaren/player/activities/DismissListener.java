/*
 * Dismiss callback that resets the activity's pageListener however the dialog goes away, the same
 * call CloseClickListener makes on a button click.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

    final FrontEnd activity;

    DismissListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.pageListener.reset();
    }
}

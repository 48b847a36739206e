/*
 * Handles the OK button of the load-error alert shown by InitLoadTask: it closes the dialog and
 * then the player activity.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class InitDialogClickListener implements DialogInterface.OnClickListener
{
    final InitLoadTask task;

    InitDialogClickListener (InitLoadTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        dialog.dismiss ();
        // The alert cannot be cancelled, so this button is the only way out of it.
        task.player.finish ();
    }
}

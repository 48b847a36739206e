package com.quavaren.player.activities;

import android.content.DialogInterface;

/**
 * Handles the OK button of the playback error alert by closing the VideoFull activity.
 */
final class VideoErrorDismissListener implements DialogInterface.OnClickListener
{
    final VideoErrorListener parent;

    VideoErrorDismissListener (VideoErrorListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        parent.video.finish ();
    }

}

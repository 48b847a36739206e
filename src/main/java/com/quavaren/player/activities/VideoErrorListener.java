/*
 * Reacts to a MediaPlayer error in the full-screen video view. It hides the buffering indicator,
 * logs the error codes together with the video id and index, and shows a non-cancellable alert
 * whose OK button closes the activity through VideoErrorDismissListener.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

import com.landrover.officialmagazine.R;

final class VideoErrorListener implements MediaPlayer.OnErrorListener
{
    final VideoFull video;

    VideoErrorListener (VideoFull video)
    {
        this.video = video;
    }

    @Override
    public final boolean onError (MediaPlayer mp, int what, int extra)
    {
        // The buffering spinner is hidden first so it does not keep turning behind the alert.
        video.findViewById (R.id.progressBuffering).setVisibility (android.view.View.GONE);
        Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("MediaPlayer error ").append (what).append (" (").append (extra).append (")").append (
                "\n\nVideo ID = ").append (video.videoId).append (" [").append (video.videoIndex).append ("]").toString ());
        String alertMsg = video.getResources ().getString (R.string.error_media_playback);

        AlertDialog alertDialog = new AlertDialog.Builder (video).create ();
        // Without cancel, back cannot close the alert; OK is the only way out, and it closes the
        // video.
        alertDialog.setCancelable (false);
        alertDialog.setTitle (video.getResources ().getString (R.string.error));
        alertDialog.setMessage (alertMsg);
        alertDialog.setButton (AlertDialog.BUTTON_NEUTRAL, video.getResources ().getString (R.string.ok),
                new VideoErrorDismissListener (this));
        alertDialog.setIcon (android.R.drawable.stat_sys_warning);
        alertDialog.show ();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }

}

/*
 * Hides the buffering indicator (8 is View.GONE) and starts playback once the video view's media
 * is prepared.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

import com.landrover.officialmagazine.R;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    final VideoFull video;

    VideoPreparedListener (VideoFull video)
    {
        this.video = video;
    }

    @Override
    public final void onPrepared (MediaPlayer mp)
    {
        video.findViewById (R.id.progressBuffering).setVisibility (8);
        video.videoView.start ();
    }

}

/*
 * Completion listener for video playback that keeps the VideoFull it was created for but takes no
 * action when the media player finishes.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
    /**
     * Stored only as a reference; onCompletion does not read it.
     */
    final VideoFull video;
    
    VideoCompletionListener(VideoFull full)
    {
        this.video = full;
        return;
    }
    
    @Override
    public final void onCompletion(android.media.MediaPlayer player)
    {
        // Nothing to do when playback completes.
    }
}

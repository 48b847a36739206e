package com.quavaren.player.activities;

import android.view.View;

/**
 * Closes the VideoFull activity when its close view is tapped.
 */
final class VideoCloseListener implements View.OnClickListener {
    final VideoFull video;

    VideoCloseListener(VideoFull video) {
        super();
        this.video = video;
    }

    @Override
    public final void onClick(View v) {
        this.video.finish();
    }
}

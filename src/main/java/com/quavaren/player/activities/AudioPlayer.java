package com.quavaren.player.activities;

import android.media.MediaPlayer;

/**
 * MediaPlayer subclass that also carries the track and frame it is tied to, as plain fields its
 * owning player reads and sets.
 */
final class AudioPlayer extends MediaPlayer {
    final Player player;
    /**
     * Neither setter checks its value, so any int is accepted; track starts at -1 and frame at 0.
     */
    int frame;
    int track;

    public AudioPlayer(Player player) {
        this.frame = 0;
        this.track = -1;
        this.player = player;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getTrack() {
        return this.track;
    }

    public final void setTrack(int track) {
        this.track = track;
    }
}

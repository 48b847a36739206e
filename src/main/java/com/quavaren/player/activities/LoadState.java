package com.quavaren.player.activities;

/**
 * Mutable record of one load: source, start and end frame, sample size and flags. setSource begins
 * a new load and zeroes the other four fields, so the other setters must be called after it or
 * their values are lost.
 */
final class LoadState {
    String source;
    int startFrame;
    int endFrame;
    int sampleSize;
    int flags;

    private LoadState() {
    }

    final void setStartFrame(int frame) {
        this.startFrame = frame;
    }

    final void setSource(String source) {
        this.source = source;
        this.startFrame = 0;
        this.sampleSize = 0;
        this.endFrame = 0;
        this.flags = 0;
    }

    final void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    final void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    final void setFlags(int flags) {
        this.flags = flags;
    }

    LoadState(byte b) {
        this();
    }
}

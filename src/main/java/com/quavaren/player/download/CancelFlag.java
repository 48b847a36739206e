/*
 * Holds a one-way cancel switch; only cancel writes it, always to true.
 */
package com.quavaren.player.download;

public final class CancelFlag {
    private boolean cancelled;

    public final void cancel() {
        this.cancelled = true;
    }
}

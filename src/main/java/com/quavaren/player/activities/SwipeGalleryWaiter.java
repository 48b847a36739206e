package com.quavaren.player.activities;

/**
 * Waits while swipeGalleryLoads[layer] is below the number of load tasks it was given, checking
 * every 100 ms until the reader closes, then adds one to loadCounters[layer].
 */
final class SwipeGalleryWaiter implements Runnable {

    final SwipeGalleryMountTask task;
    private final int expected;
    private final int layer;

    
    
    SwipeGalleryWaiter(SwipeGalleryMountTask task, int expected, int layer) {
        this.task = task;
        this.expected = expected;
        this.layer = layer;
    }

    
    
    public final void run() {
        while (!Player.finished && task.player.swipeGalleryLoads[layer] < expected) {
            Player.sleepUnlessStopped(100);
        }
        task.player.loadCounters[layer]++;
    }
}

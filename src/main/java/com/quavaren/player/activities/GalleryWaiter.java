package com.quavaren.player.activities;

/**
 * Background thread that waits for the gallery's offset slot to change.
 */
final class GalleryWaiter implements Runnable {
	private final int expectedCount;
	final PhotoGalleryInitializer owner;
	private final int index;

	GalleryWaiter(PhotoGalleryInitializer photoGalleryInitializer, int launchedThreadCount, int galleryIndex) {
		owner = photoGalleryInitializer;
		expectedCount = launchedThreadCount;
		index = galleryIndex;
	}

	@Override
	public void run() {
		// Polls every 100 ms and exits once photoGalleryLoads[index] reaches expectedCount or the reader
		// closes.
		while(!Player.finished && owner.player.photoGalleryLoads[index] < expectedCount) {
			Player.sleepUnlessStopped(100L);
		}
		// Counts once per finished wait.
		owner.player.loadCounters[index]++;
	}
}

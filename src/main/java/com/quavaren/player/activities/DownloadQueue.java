package com.quavaren.player.activities;

/**
 * The library's download queue: hands its start, each step and its end to the listener, which
 * picks the next issue while downloadIndex is below downloadCount.
 */
final class DownloadQueue {
	final CoverListener listener;

	DownloadQueue(CoverListener listener) {
		this.listener = listener;
	}

	/** Once the library shows: the intro, then the first download if one waits. */
	void start() {
		// The intro is scheduled before the check, so it runs whether or not a download follows.
		listener.scheduleIntroFlip();
		listener.onDownloadCheck();
	}

	void next() {
		// Called after each issue; the listener alone decides whether another follows.
		listener.onDownloadNext();
	}

	void finish() {
		listener.onDownloadFinished();
	}
}

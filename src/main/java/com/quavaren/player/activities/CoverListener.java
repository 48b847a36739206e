package com.quavaren.player.activities;

/**
 * Told of the library's download queue events: a check for the next download, an error, the end,
 * the next item, progress, a stop, and when to flip the intro.
 */
interface CoverListener {
	void onDownloadCheck();

	void onDownloadError();

	void onDownloadFinished();

	void onDownloadNext();

	void onDownloadProgress(int current, int total);

	void onDownloadStopped();

	/**
	 * DownloadQueue.start calls this before onDownloadCheck, so the intro is scheduled even when
	 * no download waits.
	 */
	void scheduleIntroFlip();

	void scheduleIntroFlipAgain();
}

/*
 * Deferred UI step that marks one sub-page arrow, the view at arrowIndex in the task's
 * player.mediaPlayers, as shown, and does nothing if that slot is empty.
 */
package com.quavaren.player.activities;

final class ArrowShowRunnable implements Runnable {
	private final int arrowIndex;
	final SubPageArrowsTask task;

	ArrowShowRunnable(SubPageArrowsTask task, int arrowIndex) {
		super();
		this.task = task;
		this.arrowIndex = arrowIndex;
	}

	@Override
	public final void run() {
		if (task.player.mediaPlayers[arrowIndex] != null) {
			task.player.mediaPlayers[arrowIndex].setShown(true);
		}
	}
}

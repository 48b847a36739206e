package com.quavaren.player.activities;

final class WaitAndIncrementTask implements Runnable {
	final Player player;
	private final int slot;
	private final int completion;

	WaitAndIncrementTask(Player player, int slot, int completion) {
		this.player = player;
		this.slot = slot;
		this.completion = completion;
	}

	@Override
	public final void run() {
		// Waits while pageCompletion for this counter has not reached slot, until the reader closes.
		while (!Player.finished && this.player.pageCompletion[completion] < this.slot) {
			Player.sleepUnlessStopped(50);
		}
		// The increment is not atomic, so concurrent tasks for the same counter can lose counts.
		this.player.loadCounters[completion]++;
	}
}

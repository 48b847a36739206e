/*
 * Background poll that waits for the element at index to load, checking every 100 ms for at most
 * 5000 ms and stopping early if the player becomes busy.
 */
package com.quavaren.player.activities;

final class WaitForReadyTask implements Runnable {
	final Player player;
	private final int index;
	private final int page;
	private final String path;
	private final int type;

	WaitForReadyTask(Player player, int index, int page, String path, int type) {
		this.player = player;
		this.index = index;
		this.page = page;
		this.path = path;
		this.type = type;
	}

	@Override
	public final void run() {
		long waited = 0;
		while (!this.player.busy && waited < 5000 && !Player.isLoaded(index)) {
			Player.sleepUnlessStopped(100);
			// Adds the nominal 100 ms per pass, so 50 passes end the wait whatever time each pass
			// really took.
			waited += 100;
		}
		if (!this.player.busy) {
			// Posted even if loading timed out, so the animation runs after at most 50 passes
			// unless the player is busy.
			Player.mainHandler.post(new ShowResultTask(this, index, page, path, type));
		}
	}
}

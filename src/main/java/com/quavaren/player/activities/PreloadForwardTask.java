/*
 * Queues image loads around page arg1: neighbour pages normally, the whole spread when forceReload
 * is set. Entries are walked front to back, and each eligible one gets a PageImageTask whose last
 * two values are arg2 and -1.
 */
package com.quavaren.player.activities;

final class PreloadForwardTask implements Runnable {
	final Player player;
	private final boolean arg0;
	private final int arg1;
	private final int arg2;

	PreloadForwardTask(Player player, boolean aflag, int i, int _arg2) {
		this.player = player;
		arg0 = aflag;
		arg1 = i;
		arg2 = _arg2;
	}

	@Override
	public final void run() {
		PageInfo aipage[] = null;
		if (!this.player.forceReload) {
			aipage = Player.loadNeighbourPages(this.player, arg1);
		} else {
			aipage = Player.loadSpreadPages(this.player, arg1);
		}
		for (int i = 0; i < aipage.length; i++) {
			// Rechecked for each entry, so locking the chrome partway through stops the remaining
			// pages from being queued.
			if (!this.player.chromeLocked) {
				// Skips empty slots, the shown slot and entries without a position.
				if ((aipage[i] != null) && (aipage[i].page != arg1) && (aipage[i].position != -1)) {
					new PageImageTask(this.player, (byte) 0).execute(new Integer[] { aipage[i].page, aipage[i].position, 0, 0, 0, arg2, -1});
				}
			}
		}
	}
}

/*
 * Queues image loads for the pages of loadSpreadPages(-1), back to front, skipping null entries,
 * pages 2 and below, the navigator order of arg1 and entries at position -1.
 */
package com.quavaren.player.activities;

final class PreloadAllReverseTask implements Runnable {
	final Player player;
	private final boolean arg0;
	private final int arg1;
	private final int arg2;

	PreloadAllReverseTask(Player player, boolean abool, int aint, int _arg2) {
		this.player = player;
		arg0 = abool;
		arg1 = aint;
		arg2 = _arg2;
	}

	@Override
	public void run() {
		PageInfo aipage[] = null;
		aipage = Player.loadSpreadPages(this.player, -1);
		for (int i = aipage.length - 1; i >= 0; i--) {
			// Checked per entry, so a chrome lock mid-loop stops queueing; each queued task gets
			// arg2 and ends with 2.
			if (!this.player.chromeLocked) {
				if ((aipage[i] != null) && (aipage[i].page > 2) && (aipage[i].page != this.player.pageNavigator.getOrder(arg1)) && (aipage[i].position != -1)) {
					new PageImageTask(this.player, (byte) 0).execute(new Integer[] { aipage[i].page, aipage[i].position, 0, 0, 0, arg2, 2});
				}
			}
		}
	}
}

/*
 * Queues page image loads for a jump to page arg1 in slot arg0. With forceReload it rebuilds
 * pageHistory and loads the whole spread; otherwise it loads only neighbour pages. Each returned
 * page with a position gets a PageImageTask carrying arg1 and arg2.
 */
package com.quavaren.player.activities;

final class GoToPageTask implements Runnable {
	final Player player;
	private final int arg0;
	private final int arg1;
	private final int arg2;

	GoToPageTask(Player player, int i, int j, int k) {
		this.player = player;
		arg0 = i;
		arg1 = j;
		arg2 = k;
	}

	@Override
	public final void run() {
		PageInfo aipage[] = null;
		if (this.player.forceReload) {
			for (int i = 0; i < this.player.pageHistory.length; i++) {
				this.player.pageHistory[i] = -1;
			}
			this.player.pageHistory[arg0] = arg1;
			// For slots 3 and up, slot 1 gets the navigator id of arg1, slot 0 that id's end and
			// slot 2 its start.
			if (arg0 >= 3) {
				this.player.pageHistory[1] = this.player.pageNavigator.getId(arg1);
				this.player.pageHistory[0] = this.player.pageNavigator.getEnd(this.player.pageHistory[1]);
				this.player.pageHistory[2] = this.player.pageNavigator.getStart(this.player.pageHistory[1]);
			}
			aipage = Player.loadSpreadPages(this.player, arg0);
			// For slots above 2 the target page's own image is queued before the spread's pages.
			if (arg0 > 2) {
				int pp = this.player.pageNavigator.getOrder(this.player.pageNavigator.getId(arg1));
				new PageImageTask(this.player, (byte) 0).execute(new Integer[] { pp, this.player.pageNavigator.getId(arg1), 0, 0, 0, arg1, arg2 });
			}
		} else {
			aipage = Player.loadNeighbourPages(this.player, arg0);
		}
		for (int i = 0; i < aipage.length; i++) {
			// Checked per entry, so locking the chrome mid-loop stops any further tasks from being
			// queued.
			if (!this.player.chromeLocked) {
				if ((aipage[i] != null) && (aipage[i].position != -1)) {
					new PageImageTask(this.player, (byte) 0).execute(new Integer[] { aipage[i].page, aipage[i].position, 0, 0, 0, arg1, arg2});
				}
			}
		}
	}
}

/*
 * For one page index, walks the link entries (choices with value 0 equal to 4) whose label's
 * second field equals that index. For each, it posts to saveHandler a GalleryStateNotifier that
 * sets the view at the same position to status 2 when the entry's selected value is in
 * selectedIds, otherwise to 1. Unlike the other link scans, it ignores the label's type field.
 */
package com.quavaren.player.activities;

import java.util.List;

/**
 * Operation to update gallery state
 */
final class GalleryStateUpdater implements Runnable {
	/**
	 * Compared through indexOf, so it must hold Integer values for a match to be found.
	 */
	private final List selectedIds;
	private final int pageIndex;
	final Player player;

	GalleryStateUpdater(final Player player, final int pageIndex, final List selectedIds) {
		this.player = player;
		this.pageIndex = pageIndex;
		this.selectedIds = selectedIds;
	}

	@Override
	public final void run() {
		final int numChoices = this.player.elementList.choices.size();
		// A page turn empties the link list.
		for(int k = 0; !this.player.busy && k < numChoices && k < this.player.elementList.choices.size(); k++)
			if(this.player.elementList.choices.get(k).getValue(0) == 4) {
				final String[] vals = this.player.elementList.choices.get(k).getLabel(0).split(",");
				// Example: with pageIndex 7, both "1,7" and "2,7" match.
				if(Integer.parseInt(vals[1]) == this.pageIndex)
					player.saveHandler.post(new GalleryStateNotifier(this, k, (byte) (this.selectedIds.indexOf(Integer.valueOf((this.player.elementList.choices.get(k).getSelected()))) != -1 ? 2 : 1)));
			}
	}
}

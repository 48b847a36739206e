/*
 * Finds the loaded view whose id equals viewId and gathers the selected value of each link entry
 * for that view and slot type, then passes them to Player.activateLinks. A link entry is a choice
 * whose value 0 is 4 and whose label 0 reads "type,viewId". The busy flag stops the search at any
 * step.
 */
package com.quavaren.player.activities;

import java.util.ArrayList;
import java.util.List;

final class ActivityEntryCollector implements Runnable {
	private final int type;
	final Player player;
	private final int viewId;

	ActivityEntryCollector(Player player, int viewIndex, int slotType) {
		this.player = player;
		viewId = viewIndex;
		type = slotType;
	}

	@Override
	public void run() {
		// Stays -1 when no loaded view has this id, and then nothing is activated.
		int targetView = -1;
		int currentView = 0;
		// A page turn or the reader's close releases the galleries and empties the link list.
		while(!this.player.busy && this.player.bitmapLoader.bitmaps != null && currentView < this.player.bitmapLoader.bitmaps.length) {
			// Null slots in the view array are skipped, not treated as a miss.
			if(this.player.bitmapLoader.bitmaps[currentView] != null && this.viewId == this.player.bitmapLoader.bitmaps[currentView].getId()) {
				targetView = currentView;
				break;
			}
			currentView++;
		}
		if( this.player.busy || targetView==-1 ) {
			return;
		}
		List<Integer> matches = new ArrayList<Integer>();
		int totalChoices = this.player.elementList.choices.size();
		// The loop is bounded by both the starting size and the live size, so a list that shrinks
		// mid-scan ends the loop instead of indexing past its end.
		for(int i = 0; !this.player.busy && i < totalChoices && i < this.player.elementList.choices.size(); i++) {
			if(this.player.elementList.choices.get(i).getValue(0) == 4) {
				String[] vals1 = this.player.elementList.choices.get(i).getLabel(0).split(",");
				// Example: the label "3,12" matches only when type is 3 and viewId is 12. A label
				// with no comma throws here.
				if(Integer.parseInt(vals1[1]) != this.viewId || Integer.parseInt(vals1[0]) != this.type) {
					continue;
				}
				matches.add(this.player.elementList.choices.get(i).getSelected());
			}
		}
		Player.activateLinks(this.player, this.viewId, matches);
	}
}

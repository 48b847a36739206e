/*
 * Runs the animations tied to step arg1 of the element on page arg0. If the element has a label
 * for that step, each target listed in it triggers an animation; with no label, the element's last
 * recorded show or hide is replayed instead.
 */
package com.quavaren.player.activities;

import com.quavaren.player.animation.AnimationParser;

final class StepEventTask implements Runnable {
	final PageChangeListener owner;
	private final int arg0;
	private final int arg1;

	StepEventTask(PageChangeListener _owner, int _arg0, int _arg1) {
		this.owner = _owner;
		this.arg0 = _arg0;
		this.arg1 = _arg1;
	}

	@Override
	public final void run() {
		int ai = Player.elements.indexOfPage(arg0);
		if ((ai != -1) && (Player.elements.bitmaps != null) && (Player.elements.bitmaps[ai] != null)) {
			// getLabel is called with arg1 + 1, so step 0 reads label 1.
			String props = Player.elements.bitmaps[ai].getLabel(arg1+1);
			if (props != null && props.length() > 0) {
				// Targets are separated by '$' and fields by ','; "4,12$5,13,hide" runs
				// runAnimation(12, 4, "show", ...) then runAnimation(13, 5, "hide", ...).
				String[] targets = props.split("\\$");
				for (int i = 0; i < targets.length; i++) {
					String[] args = targets[i].split(",");
					// A target with fewer than two fields throws ArrayIndexOutOfBoundsException,
					// and a non-numeric field throws NumberFormatException.
					int aid = Integer.parseInt(args[0]);
					int rid = Integer.parseInt(args[1]);
					// Targets whose id has no element in Player.elements are skipped without an
					// animation.
					int tp = Player.elements.indexOfPage(rid);
					if (tp != -1) {
						AnimationParser.runAnimation(rid, aid, (args.length > 2) ? args[2] : "show",
								Player.elements.bitmaps[tp].getKind(), this.owner.player.getSpreadEndPage(Player.elements.bitmaps[tp].getKind()), false, false);
					}
				}
			} else {
				// With no label, lastPosition supplies the id, animation id and a hide flag, read
				// the same way ShowHideTask reads them.
				if ((Player.elements.bitmaps[ai].lastPosition != null) && (Player.elements.bitmaps[ai].lastPosition.length > 0)) {
					int rid = Player.elements.bitmaps[ai].lastPosition[0];
					int aid = Player.elements.bitmaps[ai].lastPosition[1];
					String type = "show";
					if (Player.elements.bitmaps[ai].lastPosition[2] == 1) {
						type = "hide";
					}
					int tp = Player.elements.indexOfPage(rid);
					if (tp != -1) {
						AnimationParser.runAnimation(rid, aid, type, Player.elements.bitmaps[tp].getKind(), this.owner.player.getSpreadEndPage(Player.elements.bitmaps[tp].getKind()), false, false);
					}
				}
			}
		}
	}
}

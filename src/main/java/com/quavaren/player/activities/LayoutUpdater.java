/*
 * Resolves an animation command against a source command, then runs it followed by a chain of item
 * commands. Integer.MAX_VALUE in a from or to field means unset and is filled from the source's
 * end values. Once the target is resolved, the view's reverse queue is reset and the target is
 * animated. Each item then takes its defaults from the previous command's end values, is animated,
 * and has its relative offsets subtracted, so the next item continues from it. Player.finished or
 * Player.cancelled stops the chain.
 */
package com.quavaren.player.activities;

import com.quavaren.player.animation.AnimCommand;
import com.quavaren.player.element.AnimatedView;

import java.util.List;

final class LayoutUpdater implements Runnable {
	private final AnimCommand target;
	private final int index;
	private final int pageIndex;
	private final int startTime;
	private final List items;
	private final AnimCommand source;

	LayoutUpdater(final AnimCommand target, final AnimCommand source, final int index, final int pageIndex, final int startTime, final List items) {
		this.target = target;
		this.source = source;
		this.index = index;
		this.pageIndex = pageIndex;
		this.startTime = startTime;
		this.items = items;
	}

	@Override
	public final void run() {
		this.target.delay = 0L;
		// All five flags are taken before any field is filled, so they reflect the values as
		// given. leftChanged compares x, topChanged y, bottomChanged alpha, fallbackChanged rotate
		// and rightChanged zoom.
		final boolean leftChanged = this.target.xFrom!=this.target.xTo;
		final boolean topChanged = this.target.yFrom!=this.target.yTo;
		final boolean bottomChanged = this.target.alphaFrom!=this.target.alphaTo;
		final boolean fallbackChanged = this.target.rotateFrom!=this.target.rotateTo;
		final boolean rightChanged = this.target.zoomFrom!=this.target.zoomTo;
		// Unset start values begin where the source ends.
		if(this.target.alphaFrom==Integer.MAX_VALUE) {
			this.target.alphaFrom = this.source.alphaTo;
		}
		if(this.target.xFrom==Integer.MAX_VALUE) {
			this.target.xFrom = this.source.xTo;
		}
		if(this.target.yFrom==Integer.MAX_VALUE) {
			this.target.yFrom = this.source.yTo;
		}
		if(this.target.zoomFrom==Integer.MAX_VALUE) {
			this.target.zoomFrom = this.source.zoomTo;
		}
		if(this.target.rotateFrom==Integer.MAX_VALUE) {
			this.target.rotateFrom = this.source.rotateTo;
		}
		// A paused target holds at the source's end on all five channels, overriding any end
		// values it was given.
		if(this.target.pause) {
			this.target.alphaTo = this.source.alphaTo;
			this.target.xTo = this.source.xTo;
			this.target.yTo = this.source.yTo;
			this.target.zoomTo = this.source.zoomTo;
			this.target.rotateTo = this.source.rotateTo;
		} else {
			if(this.target.alphaTo==Integer.MAX_VALUE) {
				this.target.alphaTo = this.source.alphaTo;
			}
			if(this.target.xTo==Integer.MAX_VALUE) {
				this.target.xTo = this.source.xTo;
			}
			if(this.target.yTo==Integer.MAX_VALUE) {
				this.target.yTo = this.source.yTo;
			}
			if(this.target.zoomTo==Integer.MAX_VALUE) {
				this.target.zoomTo = this.source.zoomTo;
			}
			if(this.target.rotateTo==Integer.MAX_VALUE)
				this.target.rotateTo = this.source.rotateTo;
		}
		// A field whose current and target were equal on entry ends with target equal to current.
		// Example: left and leftTarget both MAX_VALUE become source.xTo.
		if(!leftChanged) {
			// Example: xFrom = xTo = 30 with pause set still ends 30 to 30, because xTo is
			// restored after pause copied the source. With xFrom unset, xTo 50 and source.xTo 20,
			// it runs from 20 to 50.
			this.target.xTo = this.target.xFrom;
		}
		if(!topChanged) {
			this.target.yTo = this.target.yFrom;
		}
		if(!bottomChanged) {
			this.target.alphaTo = this.target.alphaFrom;
		}
		if(!fallbackChanged) {
			this.target.rotateTo = this.target.rotateFrom;
		}
		if(!rightChanged) {
			this.target.zoomTo = this.target.zoomFrom;
		}
		this.target.delay = 0L;
		// The view at this index in Player.elements.bitmaps must be non-null.
		final AnimatedView rootView = Player.elements.bitmaps[this.index];
		rootView.resetReverseQueue();
		// The target is animated first, as item 1 of the sequence, with the source's step.
		Player.animate(this.target, this.source.step, this.startTime, this.target.rotateFrom, 1);
		// Counts commands: 1 for the target, 2 for the first item, and so on.
		int currentItemIndex = 1;
		AnimCommand currentAnimation = this.target;
		for(int pos = 0, count = this.items.size(); pos<count; pos++) {
			AnimCommand itemAnimation = (AnimCommand)this.items.get(pos);
			currentItemIndex++;
			// These setters fill the item's unset values from the previous command's end values:
			// x, y, alpha, zoom, rotate and the masks.
			Player.setDefaultStartPage(itemAnimation, currentAnimation.xTo);
			Player.setDefaultEndPage(itemAnimation, currentAnimation.yTo);
			Player.setDefaultLeft(itemAnimation, currentAnimation.alphaTo);
			Player.setDefaultTop(itemAnimation, currentAnimation.zoomTo);
			Player.setDefaultRight(itemAnimation, currentAnimation.rotateTo);
			Player.applyDefaultBounds(itemAnimation, currentAnimation.xMaskTo, currentAnimation.yMaskTo);
			Player.setDefaultBottom(itemAnimation, currentAnimation.xTo);
			Player.setDefaultFallback(itemAnimation, currentAnimation.yTo);
			Player.setDefaultP(itemAnimation, currentAnimation.alphaTo);
			Player.setDefaultM(itemAnimation, currentAnimation.zoomTo);
			Player.applyDefaultRow(itemAnimation, currentAnimation.rotateTo);
			Player.applyDefaultPosition(itemAnimation, currentAnimation.xMaskTo, currentAnimation.xMaskTo);
			Player.resetPageBounds(itemAnimation);
			// A finished or cancelled state stops the chain after resetPageBounds but before this
			// item is animated.
			if(Player.finished) {
				break;
			}
			if(Player.cancelled) {
				break;
			}
			// The item is animated with step pos+1 and its own rotateTo, before its offsets
			// change.
			Player.animate(itemAnimation, pos+1, this.startTime, itemAnimation.rotateTo, currentItemIndex);
			// Subtracting the relative offsets changes the ends the next item inherits. Example:
			// xTo 100 with xToRelative 10 leaves 90.
			itemAnimation.xFrom -= itemAnimation.xFromRelative;
			itemAnimation.xTo -= itemAnimation.xToRelative;
			itemAnimation.yFrom -= itemAnimation.yFromRelative;
			itemAnimation.yTo -= itemAnimation.yToRelative;
			currentAnimation = itemAnimation;
		}
	}
}

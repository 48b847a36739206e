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
		this.target.elapsed = 0L;
		// These flags are captured before the sentinel fill, so they compare the incoming current
		// and target values.
		final boolean leftChanged = this.target.left!=this.target.leftTarget;
		final boolean topChanged = this.target.top!=this.target.topTarget;
		final boolean bottomChanged = this.target.bottom!=this.target.bottomTarget;
		final boolean fallbackChanged = this.target.fallback!=this.target.fallbackTarget;
		final boolean rightChanged = this.target.right!=this.target.rightTarget;
		// Integer.MAX_VALUE marks an unset value; an unset current value is taken from the
		// source's target.
		if(this.target.bottom==Integer.MAX_VALUE) {
			this.target.bottom = this.source.bottomTarget;
		}
		if(this.target.left==Integer.MAX_VALUE) {
			this.target.left = this.source.leftTarget;
		}
		if(this.target.top==Integer.MAX_VALUE) {
			this.target.top = this.source.topTarget;
		}
		if(this.target.right==Integer.MAX_VALUE) {
			this.target.right = this.source.rightTarget;
		}
		if(this.target.fallback==Integer.MAX_VALUE) {
			this.target.fallback = this.source.fallbackTarget;
		}
		// A pinned target takes all of its targets from the source, overriding its own.
		if(this.target.pinned) {
			this.target.bottomTarget = this.source.bottomTarget;
			this.target.leftTarget = this.source.leftTarget;
			this.target.topTarget = this.source.topTarget;
			this.target.rightTarget = this.source.rightTarget;
			this.target.fallbackTarget = this.source.fallbackTarget;
		} else {
			if(this.target.bottomTarget==Integer.MAX_VALUE) {
				this.target.bottomTarget = this.source.bottomTarget;
			}
			if(this.target.leftTarget==Integer.MAX_VALUE) {
				this.target.leftTarget = this.source.leftTarget;
			}
			if(this.target.topTarget==Integer.MAX_VALUE) {
				this.target.topTarget = this.source.topTarget;
			}
			if(this.target.rightTarget==Integer.MAX_VALUE) {
				this.target.rightTarget = this.source.rightTarget;
			}
			if(this.target.fallbackTarget==Integer.MAX_VALUE)
				this.target.fallbackTarget = this.source.fallbackTarget;
		}
		// A field whose current and target were equal on entry ends with target equal to current.
		// Example: left and leftTarget both MAX_VALUE become source.leftTarget.
		if(!leftChanged) {
			this.target.leftTarget = this.target.left;
		}
		if(!topChanged) {
			this.target.topTarget = this.target.top;
		}
		if(!bottomChanged) {
			this.target.bottomTarget = this.target.bottom;
		}
		if(!fallbackChanged) {
			this.target.fallbackTarget = this.target.fallback;
		}
		if(!rightChanged) {
			this.target.rightTarget = this.target.right;
		}
		this.target.elapsed = 0L;
		final AnimatedView rootView = Player.elements.views[this.index];
		rootView.reset();
		// The target uses the source's duration with frame index 1.
		Player.animate(this.target, this.source.duration, this.startTime, this.target.fallback, 1);
		int currentItemIndex = 1;
		AnimCommand currentAnimation = this.target;
		// Each item takes its defaults from the previous item's targets, starting from the target.
		for(int pos = 0, count = this.items.size(); pos<count; pos++) {
			AnimCommand itemAnimation = (AnimCommand)this.items.get(pos);
			currentItemIndex++;
			Player.setDefaultStartPage(itemAnimation, currentAnimation.leftTarget);
			Player.setDefaultEndPage(itemAnimation, currentAnimation.topTarget);
			Player.setDefaultLeft(itemAnimation, currentAnimation.bottomTarget);
			Player.setDefaultTop(itemAnimation, currentAnimation.rightTarget);
			Player.setDefaultRight(itemAnimation, currentAnimation.fallbackTarget);
			Player.applyDownloadState(itemAnimation, currentAnimation.locked, currentAnimation.downloadState);
			Player.setDefaultBottom(itemAnimation, currentAnimation.leftTarget);
			Player.setDefaultFallback(itemAnimation, currentAnimation.topTarget);
			Player.setFinalBottom(itemAnimation, currentAnimation.bottomTarget);
			Player.setFinalRight(itemAnimation, currentAnimation.rightTarget);
			Player.applyDefaultRow(itemAnimation, currentAnimation.fallbackTarget);
			Player.applyLockState(itemAnimation, currentAnimation.locked, currentAnimation.locked);
			Player.finishAnimation(itemAnimation);
			// A finished or cancelled state stops the chain after finishAnimation but before this
			// item is animated.
			if(Player.finished) {
				break;
			}
			if(Player.cancelled) {
				break;
			}
			// The first item gets index 2 and position 1.
			Player.animate(itemAnimation, pos+1, this.startTime, itemAnimation.fallbackTarget, currentItemIndex);
			// Offsets are subtracted after animate, so they affect only the values the next item
			// inherits.
			itemAnimation.left -= itemAnimation.leftOffset;
			itemAnimation.leftTarget -= itemAnimation.leftTargetOffset;
			itemAnimation.top -= itemAnimation.topOffset;
			itemAnimation.topTarget -= itemAnimation.topTargetOffset;
			currentAnimation = itemAnimation;
		}
	}
}

package com.quavaren.player.activities;

import android.view.animation.Animation;

import com.quavaren.player.util.Common;

/**
 * Listener for the page flip animation. At both start and end it resets the flags of the displayed
 * slot. At the end it also notifies page listeners and clears images from slots the navigator
 * marks as not needed. Finally it reports the displayed slot and current page through onPageError.
 */
final class PageAnimationListener implements Animation.AnimationListener {
    final Player player;

    PageAnimationListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int visibleSlot = Player.getDisplayedChild();
        this.player.resetPageFlags(visibleSlot);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int visibleSlot = Player.getDisplayedChild();
        this.player.resetPageFlags(visibleSlot);
        this.player.notifyPageListeners();
        // When getStart returns -1, all image clearing and garbage collection are skipped.
        if (this.player.pageNavigator.getStart(Player.currentPage) != -1) {
            // If the navigator says the current page is not visible and more than three pages
            // exist, slots 3 to 5 lose their images.
            if (!this.player.pageNavigator.isVisible(Player.currentPage) && this.player.pageCount > 3) {
                for (int slot = 3; slot <= 5; slot++) {
                    Common.clearImage(this.player.pageViews[slot]);
                }
            }
            // At the spread start derived from pageCount2, the latest slot relative to the shown
            // one is cleared; on page 1 the earliest slot is cleared.
            if (Player.currentPage == Player.getSpreadStart(this.player.pageCount2)) {
                Common.clearImage(this.player.pageViews[this.player.findLatestSlot(visibleSlot)]);
            } else if (Player.currentPage == 1) {
                Common.clearImage(this.player.pageViews[this.player.findEarliestSlot(visibleSlot)]);
            }
            Player.collectGarbage();
        }
        // Runs on every animation end, including when getStart is -1.
        this.player.pageListener.onPageError(visibleSlot, Player.currentPage);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}

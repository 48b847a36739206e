/*
 * Animation callback that does work only at the end: it clears the animation from whichever view
 * the shared page animator shows at that moment.
 */
package com.quavaren.player.activities;

import android.view.animation.Animation;

final class AnimationClearListener implements Animation.AnimationListener {
    final Player player;

    AnimationClearListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The view is looked up when the animation ends, not when the listener was built.
        Player.pageAnimator.getCurrentView().setAnimation(null);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Tells the gallery's listener which child is showing each time a fade-in animation ends, so the
 * host learns the new page after every flip.
 */
package com.quavaren.player.element;

import android.view.animation.Animation;

final class GalleryAnimationListener implements Animation.AnimationListener {
    final PhotoGalleryElement owner;

    GalleryAnimationListener(PhotoGalleryElement _owner) {
        this.owner = _owner;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // The group argument is the element's view id, not its groupId field.
        this.owner.listener.onPageChanged(owner.getId(), owner.flipper.getDisplayedChild());
    }
}

/*
 * Forwards clicks on a gallery's full button to the gallery's listener as a selection.
 */
package com.quavaren.player.element;

import android.view.View;
import android.view.View.OnClickListener;

final class FullButtonClickListener implements OnClickListener {

    final PhotoGalleryElement owner;

    FullButtonClickListener(final PhotoGalleryElement _owner) {
        super();
        this.owner = _owner;
    }

    public final void onClick(View v) {
        // Needs setListener, an Integer plain tag and a setPageId call first, or the cast and
        // unboxing throw.
        this.owner.listener.onElementSelected((Integer) this.owner.getTag(), this.owner.getPageId());
    }
}

/*
 * Forwards a click on a gallery indicator to the gallery's listener.
 */
package com.quavaren.player.element;

import android.view.View;
import android.view.View.OnClickListener;

final class GalleryImageClickListener implements OnClickListener {
    final PhotoGalleryElement owner;

    GalleryImageClickListener(PhotoGalleryElement _owner) {
        super();
        this.owner = _owner;
    }

    public final void onClick(View v) {
        // The last argument is the indicator's view id, which setPageImage sets to the slot index.
        this.owner.listener.onImageTapped(this.owner.groupId, (Integer) this.owner.getTag(), v.getId());
    }
}

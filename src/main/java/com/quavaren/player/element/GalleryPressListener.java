/*
 * Reports a press on a highlighted gallery image as a position in the gallery's parent.
 * setPageImage attaches it only to highlighted images.
 */
package com.quavaren.player.element;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class GalleryPressListener implements OnTouchListener {

    final PhotoGalleryElement owner;

    GalleryPressListener(PhotoGalleryElement _owner) {
        super();
        this.owner = _owner;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Consumes each down event and nothing else, so later events in the gesture go
            // elsewhere.
            case MotionEvent.ACTION_DOWN:
                // The touched view's tag must be an Integer; setPageImage sets it to the slot
                // index. The event's coordinates are relative to the touched view, and the
                // gallery's left and top are added to them.
                this.owner.listener.onPressAt(this.owner.groupId, (Integer) this.owner.getTag(), (Integer) v.getTag(), this.owner.getLeft() + event.getX(), this.owner.getTop() + event.getY());
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }
}

/*
 * Hit-tests a press on a gallery touch target against the drawn area of its drawable, and reports
 * a label tap when the press lands inside and the gallery has a label. Only ACTION_DOWN is
 * handled; every other action, and any miss, returns false so the event can reach other handlers.
 */
package com.quavaren.player.element;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.quavaren.player.util.Common;

final class GalleryImageTouchListener implements OnTouchListener {

    final PhotoGalleryElement owner;

    GalleryImageTouchListener(PhotoGalleryElement _owner) {
        super();
        this.owner = _owner;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;

        // Masking drops the pointer-index bits, so a down event is recognised whichever pointer
        // raised it.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final ImageView image = (ImageView) v;
                // The rectangle starts at the matrix translation read through
                // Common.getMatrixValue and spans the drawable's bounds; with translation (40, 30)
                // and bounds 100x80 it covers (40, 30) to (140, 110), so a press at (50, 50) hits.
                final Rect r = new Rect();
                r.left = (int) Common.getMatrixValue(image.getImageMatrix(), Matrix.MTRANS_X);
                r.top = (int) Common.getMatrixValue(image.getImageMatrix(), Matrix.MTRANS_Y);
                r.right = r.left + image.getDrawable().getBounds().width();
                r.bottom = r.top + image.getDrawable().getBounds().height();

                // A null label turns off label taps entirely, even for presses inside the
                // drawable.
                if (r.contains((int) event.getX(), (int) event.getY()) && this.owner.pageLabel != null) {
                    this.owner.listener.onLabelTapped(v.getId(), (Integer) this.owner.getTag(), this.owner.pageLabel);
                    result = true;
                } else {
                    result = false;
                }
                break;
            default:
                result = false;
        }

        return result;
    }
}

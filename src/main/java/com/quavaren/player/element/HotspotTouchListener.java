/*
 * Treats a press inside the play mask's drawn area as a tap on the element's video link and hands
 * the URL to the element's listener. Only ACTION_DOWN is handled, and a miss returns false so the
 * event can reach other handlers.
 */
package com.quavaren.player.element;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.quavaren.player.util.Common;

final class HotspotTouchListener implements OnTouchListener {

    final YouTubeElement owner;

    HotspotTouchListener(YouTubeElement _owner) {
        owner = _owner;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The hit area starts at the play mask's matrix translation and spans its
                // drawable's bounds; with translation (20, 10) and bounds 64x64, a press at (50,
                // 40) falls inside (20, 10) to (84, 74).
                final Rect r = new Rect();
                r.left = (int) Common.getMatrixValue(owner.playMask.getImageMatrix(), Matrix.MTRANS_X);
                r.top = (int) Common.getMatrixValue(owner.playMask.getImageMatrix(), Matrix.MTRANS_Y);
                r.right = r.left + owner.playMask.getDrawable().getBounds().width();
                r.bottom = r.top + owner.playMask.getDrawable().getBounds().height();

                if (r.contains((int) event.getX(), (int) event.getY())) {
                    // the element's tag is still required to hold an Integer
                    owner.getId();
                    ((Integer) owner.getTag()).intValue();
                    // The URL goes to the listener as it is; this listener does not check it.
                    owner.listener.onLinkTapped(owner.videoUrl);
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

/*
 * Toggles an audio element's playing state when a press lands inside its play button's drawn area,
 * then reports the new state, URL and loop flag to the element's listener. Only ACTION_DOWN is
 * handled, and a miss or any other action returns false.
 */
package com.quavaren.player.element;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.quavaren.player.util.Common;

final class ToggleTouchListener implements OnTouchListener {

    final AudioElement owner;

    ToggleTouchListener(AudioElement owner) {
        super();
        this.owner = owner;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The hit area starts at the button's matrix translation and spans its drawable's
                // bounds; with translation (10, 10) and bounds 48x48, a press at (30, 30) hits.
                final Rect r = new Rect();
                r.left = (int) Common.getMatrixValue(owner.playButton.getImageMatrix(), Matrix.MTRANS_X);
                r.top = (int) Common.getMatrixValue(owner.playButton.getImageMatrix(), Matrix.MTRANS_Y);
                r.right = r.left + owner.playButton.getDrawable().getBounds().width();
                r.bottom = r.top + owner.playButton.getDrawable().getBounds().height();

                if (r.contains((int) event.getX(), (int) event.getY())) {
                    // The flag flips before the callback, so the listener receives the new state;
                    // after two hits it is back where it started.
                    owner.playing = !owner.playing;
                    // The element's plain tag must hold an Integer, or the cast throws.
                    owner.listener.onToggle(owner.getId(), (Integer) owner.getTag(), owner.audioUrl, owner.playing, owner.looping);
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

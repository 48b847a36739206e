/*
 * Turns a touch on a video element's play mask into a click callback, but only when the finger
 * lands where the mask image is drawn. The hit rectangle is rebuilt on each ACTION_DOWN from the
 * translation and scale that VideoElement.applyScale put into the mask's image matrix, so it
 * follows the current page scale.
 */
package com.quavaren.player.element;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.quavaren.player.util.Common;

final class
VideoTouchListener implements View.OnTouchListener
{
    final VideoElement element;
    
    VideoTouchListener(final VideoElement element)
        { this.element = element; }
    
    @Override
    public final boolean
    onTouch(final View v, final MotionEvent evt)
    {
        boolean eventHandled = false;
        switch (evt.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                final Rect buttonBounds = new Rect();
                buttonBounds.left = (int) Common.getMatrixValue(element.playMask.getImageMatrix(),
                    Matrix.MTRANS_X);
                buttonBounds.top = (int) Common.getMatrixValue(element.playMask.getImageMatrix(),
                    Matrix.MTRANS_Y);
                // The drawable's bounds at the mask's drawn scale.
                buttonBounds.right = buttonBounds.left + (int) (element.playMask.getDrawable()
                    .getBounds().width() * Common.getMatrixValue(element.playMask.getImageMatrix(), Matrix.MSCALE_X));
                buttonBounds.bottom = buttonBounds.top + (int) (element.playMask.getDrawable()
                    .getBounds().height() * Common.getMatrixValue(element.playMask.getImageMatrix(), Matrix.MSCALE_Y));
                // Example: translation 75,25, scale 0.5 and 100-pixel drawable bounds give a hit
                // rectangle from 75,25 to 125,75 in the mask's coordinates.
                if (buttonBounds.contains((int) evt.getX(), (int) evt.getY()))
                {
                    element.listener.onVideoClicked(element.getId(), (int) (element.getTag()),
                        element.videoUrl);
                    eventHandled = true;
                }
                break;
        }
        // False for other actions or misses leaves the event unconsumed.
        return eventHandled;
    }
}

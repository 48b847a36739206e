/*
 * Base layout for page elements that reposition and resize themselves when the page's scale
 * changes.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class ScalableLayout extends RelativeLayout {

    public ScalableLayout(Context context) {
        super(context);
    }

    public abstract void applyScale(float scale, RelativeLayout.LayoutParams pageParams, int pageWidth);
}

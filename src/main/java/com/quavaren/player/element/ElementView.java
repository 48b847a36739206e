/*
 * Abstract base for page elements drawn as a single view: each subclass answers hit tests,
 * repositions itself for the page's scale, takes a bitmap, exposes a link style and accepts a byte
 * status.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavaren.player.model.SkinConfig;

public abstract class ElementView extends View {

    public ElementView(Context context) {
        super(context);
    }

    public abstract boolean containsPoint(float x, float y);

    /**
     * Same signature as ScalableLayout's applyScale, so single-view and layout-based elements can
     * be scaled alike by a caller.
     */
    public abstract void applyScale(float scale, RelativeLayout.LayoutParams pageParams, int pageWidth);

    public abstract void setBitmap(Bitmap bitmap);

    public abstract SkinConfig getLinkStyle();

    public abstract void setStatus(byte status);
}

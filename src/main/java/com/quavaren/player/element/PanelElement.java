/*
 * Shows a coloured rectangle inflated from a layout and positioned on a page. Its offsets and size
 * are kept in unscaled page units, and applyScale turns them into margins and a size each time the
 * page's scale changes. The panel stays invisible until show is called.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.landrover.officialmagazine.R;

public final class PanelElement extends ScalableLayout {
    private float scale;
    private View panel;
    private RelativeLayout.LayoutParams params;
    private int offsetX;
    private int offsetY;
    private int height;
    private int width;

    /**
     * Offsets and size are in unscaled page units; the id becomes the view id.
     */
    public PanelElement(Context context, int _offsetX, int _offsetY, int _width, int _height, int _color, int _id) {
        super(context);

        this.offsetX = _offsetX;
        this.offsetY = _offsetY;
        this.height = _height;
        this.width = _width;

        this.setId(_id);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.panel_element, this);

        this.panel = this.findViewById(R.id.viewPanel);

        // For any colour other than 0xFF000000, the colour replaces the inflated panel's
        // background; for that value the layout's own background stays.
        if (_color != 0xFF000000)
            this.panel.setBackgroundColor(_color);

        // One params object is kept and changed in place by each applyScale call.
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.scale = 1.0f;

        // The panel stays hidden until show, even after scaling.
        this.setVisibility(View.INVISIBLE);
    }

    public final void show() {
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public final void applyScale(float _scale, RelativeLayout.LayoutParams _pageParams, int _pageWidth) {
        // The first argument is the scaled page width, not a ratio; a width of 768 over a page
        // width of 1024 gives 0.75, so an offsetX of 200 adds 150 to the page's left margin and a
        // width of 400 becomes 300. A zero page width makes the ratio infinite.
        this.scale = _scale / (float) _pageWidth;

        this.params.leftMargin = _pageParams.leftMargin + (int) ((float) this.offsetX * scale);
        this.params.topMargin = _pageParams.topMargin + (int) ((float) this.offsetY * scale);
        this.params.width = (int) ((float) this.width * scale);
        this.params.height = (int) ((float) this.height * scale);

        this.setLayoutParams(params);
    }
}

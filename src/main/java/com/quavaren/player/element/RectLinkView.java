/*
 * Draws a rectangular link with a fill, a rounded outline and an optional link icon at its
 * top-left corner, and hit tests it. The rectangle is kept in unscaled units as an offset origin
 * and a size. applyScale sets the scale, recomputes the bounds, stroke width and icon matrix, and
 * applies the layout params. containsPoint rebuilds the bounds at the current scale and compares
 * them with a point in parent coordinates.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavaren.player.model.SkinConfig;
import com.landrover.officialmagazine.R;

public final class RectLinkView extends ElementView {

	private int width;
	private int height;
	private byte radius;
	private float scale;
	private float originY;
	private float originX;
	private RectF bounds;
	private SkinConfig data;
	private Bitmap linkIcon;
	private int pageNumber;
	private Matrix iconMatrix;
	private int elementIndex;
	private final Paint strokePaint;
	private final Paint fillPaint;
	private byte state;

	public RectLinkView(Context context, float left, float top, int width,
			int height, SkinConfig config, int offset, int elementIndex, int pageNumber) {
		super(context);
		this.strokePaint = new Paint(1);
		this.fillPaint = new Paint(1);
		setShown(false);
		this.strokePaint.setColor(config.linkStyle.strokeColor);
		this.strokePaint.setAlpha(config.linkStyle.strokeAlpha);
		this.strokePaint.setStrokeWidth(config.linkStyle.strokeWidth);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.fillPaint.setColor(config.linkStyle.fillColor);
		this.fillPaint.setAlpha(config.linkStyle.fillAlpha);
		this.fillPaint.setStyle(Paint.Style.FILL);

		this.data = config;
		if (this.data.iconStyle.visible) {
			this.linkIcon = BitmapFactory.decodeResource(super.getResources(),
					R.drawable.link_blue);
			this.iconMatrix = new Matrix();
		}
		// Only x takes the offset; the scale is applied later in computeBounds.
		this.originX = (offset + left);
		this.originY = top;
		this.width = width;
		this.height = height;
		// 0 until the first applyScale, which then always lays out the bounds and the icon
		this.scale = 0.0F;
		this.radius = this.data.radius;
		super.setTag(R.id.element_type, "RectLink");
		super.setTag(R.id.descriptor, "PageElement");
		// With the scale still 0 this gives an empty rectangle at (0,0).
		this.bounds = computeBounds();
		this.elementIndex = elementIndex;
		this.pageNumber = pageNumber;
		this.state = 1;
	}

	/**
	 * Scales the origin and the far corner alike, e.g. origin (10,20), size 100 by 50 and scale 2
	 * give (20,40,220,140).
	 */
	private RectF computeBounds() {
		return new RectF(this.originX * this.scale, this.originY * this.scale,
				(this.originX + this.width) * this.scale, (this.originY + this.height)
						* this.scale);
	}

	/**
	 * State 2 takes the active width and any other state the link width; the scaled value is
	 * truncated through int and byte.
	 */
	private void updateStrokeWidth() {
		switch (this.state) {
		default:
	    case 1:
			this.strokePaint.setStrokeWidth((byte)(int)(this.data.linkStyle.strokeWidth
					* this.scale));
			return;
		case 2:
		}
		this.strokePaint.setStrokeWidth((byte) (int) (this.data.activeStyle.strokeWidth
				* this.scale));
	}

	@Override
	public final SkinConfig getLinkStyle() {
		return this.data;
	}
	
	@Override
	public final void setStatus(byte status) {
		// Only a changed state repaints; unknown states keep their colours but still recompute the
		// stroke width.
		if (status != this.state) {
			this.state = status;
			switch (this.state) {
	    	case 1:
		    	this.strokePaint.setColor(this.data.linkStyle.strokeColor);
		    	this.strokePaint.setAlpha(this.data.linkStyle.strokeAlpha);
		    	this.fillPaint.setColor(this.data.linkStyle.fillColor);
		    	this.fillPaint.setAlpha(this.data.linkStyle.fillAlpha);
				break;
	      case 2:
	    	  this.strokePaint.setColor(this.data.activeStyle.strokeColor);
	    	  this.strokePaint.setAlpha(this.data.activeStyle.strokeAlpha);
	    	  this.fillPaint.setColor(this.data.activeStyle.fillColor);
	    	  this.fillPaint.setAlpha(this.data.activeStyle.fillAlpha);
	    	  break;
	      default:
	    	  break;
	      }
			updateStrokeWidth();
			invalidate();
		}
	}

	@Override
	public final void applyScale(float newWidth, RelativeLayout.LayoutParams layoutParams, int width) {
		// The geometry is rebuilt only when the width ratio changes, while the layout params are
		// applied on every call.
		if (this.scale != newWidth / width) {
			this.scale = (newWidth / width);
			this.bounds = computeBounds();
			updateStrokeWidth();
			if (this.data.iconStyle.visible) {
				this.iconMatrix.reset();
				this.iconMatrix.postScale(this.scale, this.scale);
				// Centres the scaled icon on the rectangle's top-left corner, e.g. bounds at
				// (50,30), scale 2 and a 32-pixel icon shift it to (18,-2).
				this.iconMatrix.postTranslate(this.bounds.left - this.scale
						* this.linkIcon.getWidth() / 2.0F, this.bounds.top
						- this.scale * this.linkIcon.getHeight() / 2.0F);
			}
		}
		super.setLayoutParams(layoutParams);
	}

	public final void setElementIndex(int index) {
		super.setTag(R.id.element_index, Integer.valueOf(index));
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		this.linkIcon = bitmap;
		invalidate();
	}

	public final void setShown(boolean shown) {
		if (shown) {
			super.setVisibility(View.VISIBLE);
			return;
		}
		super.setVisibility(View.GONE);
	}

  @Override
  public final boolean containsPoint(float x, float y)
  {
    // A view with no parent never reports a hit, and the cast below requires RelativeLayout
    // params.
    if (super.getParent() != null)
    {
      RectF rect = computeBounds();
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
      // Subtracting the margins turns the parent point into view coordinates, e.g. bounds spanning
      // x 20 to 220 and a margin of 50 put a tap at x 100 inside.
      if (rect.contains(x - params.leftMargin, y - params.topMargin))
        return true;
    }
    return false;
  }

	public final int getPageNumber() {
		return pageNumber;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fill is a square-cornered rectangle, while the outline uses the corner radius scaled
		// with the view.
		canvas.drawRect(this.bounds, this.fillPaint);
		float f = this.radius * this.scale;
		canvas.drawRoundRect(this.bounds, f, f, this.strokePaint);
		if (this.data.iconStyle.visible) {
			canvas.drawBitmap(this.linkIcon, this.iconMatrix, new Paint());
		}
	}
}

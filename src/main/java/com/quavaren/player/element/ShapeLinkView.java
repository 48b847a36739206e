/*
 * Draws an elliptical link with a fill, an outline and an optional link icon, and hit tests it.
 * originX and originY hold the ellipse centre, with x shifted right by offset, and width and
 * height act as its radii. applyScale derives the scale from the width ratio and rebuilds the
 * bounds, stroke width and icon matrix before applying the layout params.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavaren.player.model.SkinConfig;
import com.landrover.officialmagazine.R;

public final class ShapeLinkView extends ElementView {

	private int width;
	private int height;
	// 0 until the first applyScale, which then always lays out the bounds and the icon
	private float scale = 0.0F;
	private RectF bounds;
	private SkinConfig config;
	private Bitmap icon;
	private Matrix iconMatrix;
	private PointF center;
	private float originY;
	private float originX;
	private final Paint strokePaint = new Paint(1);
	private final Paint fillPaint = new Paint(1);

	private int elementIndex;
	private int pageNumber;

	private byte state;

	public ShapeLinkView(Context context, float x, float y,
			int width, int height, SkinConfig skinConfig, int offset, int elementIndex, int pageNumber) {
		super(context);
		setShown(false);
		this.strokePaint.setColor(skinConfig.linkStyle.strokeColor);
		this.strokePaint.setAlpha(skinConfig.linkStyle.strokeAlpha);
		this.strokePaint.setStrokeWidth(skinConfig.linkStyle.strokeWidth);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.fillPaint.setColor(skinConfig.linkStyle.fillColor);
		this.fillPaint.setAlpha(skinConfig.linkStyle.fillAlpha);
		this.fillPaint.setStyle(Paint.Style.FILL);

		// The centre is in unscaled units, and only x takes the offset.
		this.originX = (offset + x);
		this.originY = y;
		this.width = width;
		this.height = height;
		super.setTag(R.id.element_type, "ShapeLink");
		super.setTag(R.id.descriptor, "PageElement");
		// With the scale still 0 these bounds collapse to (0,0).
		this.bounds = computeBounds();
		this.config = skinConfig;
		if (this.config.iconStyle.visible) {
			this.icon = BitmapFactory.decodeResource(super.getResources(),
					R.drawable.link_blue);
			this.iconMatrix = new Matrix();
			// point on the ellipse at 225 degrees
			float f1 = (float) (width * Math.cos(3.9269908169872414))
					+ this.originX;
			float f2 = (float) (height * Math.sin(3.9269908169872414))
					+ this.originY;
			this.center = new PointF(f1, f2);
		}
		this.elementIndex = elementIndex;
		this.pageNumber = pageNumber;
		this.state = 1;
	}

	/**
	 * The centre plus and minus each radius, all scaled, e.g. centre (200,100), radii 50 by 30 and
	 * scale 2 give (300,140,500,260).
	 */
	private RectF computeBounds() {
		return new RectF(this.originX * this.scale - this.width * this.scale,
				this.originY * this.scale - this.height * this.scale, this.originX
						* this.scale + this.width * this.scale, this.originY
						* this.scale + this.height * this.scale);
	}

	/**
	 * State 2 takes the active width and any other state the link width; the scaled value is
	 * truncated through int and byte.
	 */
	private void updateStrokeWidth() {
		switch (this.state) {
		default:
    case 1:
			this.strokePaint.setStrokeWidth((byte)(int)(this.config.linkStyle.strokeWidth
					* this.scale));
			return;
		case 2:
		}
		this.strokePaint.setStrokeWidth((byte) (int) (this.config.activeStyle.strokeWidth
				* this.scale));
	}

	@Override
	public final SkinConfig getLinkStyle() {
		return this.config;
	}

	@Override
	public final void setStatus(byte status) {
		// Only a changed state repaints; unknown states keep their colours but still recompute the
		// stroke width.
		if (status != this.state) {
			this.state = status;
			switch (this.state) {
    case 1:
				this.strokePaint.setColor(this.config.linkStyle.strokeColor);
				this.strokePaint.setAlpha(this.config.linkStyle.strokeAlpha);
				this.fillPaint.setColor(this.config.linkStyle.fillColor);
				this.fillPaint.setAlpha(this.config.linkStyle.fillAlpha);
				break;
			case 2:
				this.strokePaint.setColor(this.config.activeStyle.strokeColor);
				this.strokePaint.setAlpha(this.config.activeStyle.strokeAlpha);
				this.fillPaint.setColor(this.config.activeStyle.fillColor);
				this.fillPaint.setAlpha(this.config.activeStyle.fillAlpha);
				break;
			default:
				break;
			}

			updateStrokeWidth();
			invalidate();
		}
	}

	@Override
	public final void applyScale(float newWidth, RelativeLayout.LayoutParams layoutParams,
			int oldWidth) {
		// Bounds, stroke and icon are rebuilt only when the width ratio changes, while layout
		// params are applied on every call.
		if (this.scale != newWidth / oldWidth) {
			this.scale = (newWidth / oldWidth);
			this.bounds = computeBounds();
			updateStrokeWidth();
			if (this.config.iconStyle.visible) {
				this.iconMatrix.reset();
				this.iconMatrix.postScale(this.scale, this.scale);
				// The icon's half size is taken off before scaling, so the scaled icon is centred
				// on the scaled 225-degree point, e.g. point (164.6,78.8), a 32-pixel icon and
				// scale 2 give about (297.2,125.6).
				this.iconMatrix.postTranslate((this.center.x - this.icon
						.getWidth() / 2.0F) * this.scale, (this.center.y - this.icon
						.getHeight() / 2.0F) * this.scale);
			}
		}
		super.setLayoutParams(layoutParams);
	}

	public final void setElementIndex(int index) {
		super.setTag(R.id.element_index, Integer.valueOf(index));
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		this.icon = bitmap;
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
	public final boolean containsPoint(float x, float y) {
		// A view with no parent never reports a hit; the test uses the ellipse's bounding
		// rectangle, so points in its corners outside the oval still count.
		if (super.getParent() != null) {
			RectF rect = computeBounds();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			if (rect.contains(x - params.leftMargin, y
					- params.topMargin)) {
				return true;
			}
		}
		return false;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fill is drawn before the outline so the stroke stays on top, and the icon comes
		// last.
		canvas.drawOval(this.bounds, this.fillPaint);
		canvas.drawOval(this.bounds, this.strokePaint);
		if (this.config.iconStyle.visible) {
			canvas.drawBitmap(this.icon, this.iconMatrix, new Paint());
		}
	}
}

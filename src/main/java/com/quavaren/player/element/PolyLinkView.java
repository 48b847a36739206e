/*
 * Draws a clickable polygon link with a fill, an outline and an optional link icon, and answers
 * hit tests for it. The constructor shifts the source vertices by a horizontal offset and styles
 * the paints from the skin config. applyScale then scales the vertices, rebuilds the path and icon
 * matrix, and moves the vertices into parent coordinates using the layout margins. containsPoint
 * reads those parent-coordinate vertices, so hit tests only give meaningful results after
 * applyScale. setStatus switches between the link and active styles.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavaren.player.model.SkinConfig;
import com.landrover.officialmagazine.R;

public final class PolyLinkView extends ElementView {

	/**
	 * 1 selects the link style and 2 the active style.
	 */
	private byte state;
	private Path path;
	private SkinConfig data;
	private Bitmap linkIcon;
	private PointF anchor;
	private int pageNumber;
	private Matrix iconMatrix;
	private PointF[] points;
	private float scale;
	private int elementIndex;
	private final Paint strokePaint;
	private final Paint fillPaint;
	private PointF[] scaledPoints;
	private PointF[] layoutPoints;

	public PolyLinkView(Context context, PointF[] sourcePoints,
                        SkinConfig config, int offset, int elementIndex, int pageNumber) {
		super(context);
		this.path = new Path();
		this.scale = 1.0F;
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
		// Vertices in unscaled page units, shifted right by offset, with y kept as given.
		this.points = new PointF[sourcePoints.length];

		int length = sourcePoints.length;
		for (int j = 0; j < length; j++) {
			this.points[j] = new PointF(sourcePoints[j].x + offset,
					sourcePoints[j].y);
		}
		// 0 until the first applyScale, which then always builds the path and the icon matrix
		this.scale = 0.0F;
		setTag(R.id.element_type, "PolyLink");
		setTag(R.id.descriptor, "PageElement");
		// scaledPoints start as plain copies, so the icon anchor below is found in unscaled units;
		// layoutPoints stay at (0,0) until applyScale.
		this.scaledPoints = new PointF[this.points.length];
		this.layoutPoints = new PointF[this.points.length];
		int cnt = this.points.length;
		for (int k = 0; k < cnt; k++) {
			this.scaledPoints[k] = new PointF(this.points[k].x, this.points[k].y);
			this.layoutPoints[k] = new PointF();
		}
		this.data = config;
		if (this.data.iconStyle.visible) {
			this.linkIcon = BitmapFactory.decodeResource(
					getResources(), R.drawable.link_blue);
			this.iconMatrix = new Matrix();

			// Needs at least one vertex; the minimum x and y are taken separately, so this corner
			// need not be a vertex.
			float minX = scaledPoints[0].x;
			float minY = scaledPoints[0].y;

			for (int ii = 1; ii < cnt; ii++) {
				if (scaledPoints[ii].x < minX)
					minX = scaledPoints[ii].x;
				if (scaledPoints[ii].y < minY)
					minY = scaledPoints[ii].y;
			}

			// the icon sits on the vertex nearest to the top-left corner of the bounding box
			this.anchor = new PointF();
			// Starting distance for the search; the strict comparison keeps the earlier vertex on
			// a tie, e.g. for (10,0), (0,10), (10,10) the first two are both 10 away and (10,0)
			// wins.
			double uDist = 100000.0;
			for (int i = 0; i < cnt; i++) {
				float x = scaledPoints[i].x - minX;
				float y = scaledPoints[i].y - minY;
				double dist = Math.sqrt(x * x + y * y);
				if (dist < uDist) {
					uDist = dist;
					anchor.set(scaledPoints[i].x, scaledPoints[i].y);
				}
			}
		}
		this.elementIndex = elementIndex;
		this.pageNumber = pageNumber;
		this.state = 1;
	}

	/**
	 * State 2 takes the active width and any other state the link width; the scaled value is
	 * truncated through int and byte, e.g. width 3 at scale 1.5 gives 4.
	 */
	private void updateStrokeWidth() {
	      switch (this.state)
	      {
	      default:
	    	case 1:
	    		this.strokePaint.setStrokeWidth((byte) (int) (data.linkStyle.strokeWidth * this.scale));
	    		return;
	      case 2:
	    	}
	      this.strokePaint.setStrokeWidth((byte)(int)(this.data.activeStyle.strokeWidth * this.scale));
	}

	@Override
	public final SkinConfig getLinkStyle() {
		return this.data;
	}
	
	@Override
	public final void setStatus(byte status) {
		// Nothing changes when the state is the same; values other than 1 and 2 are stored but
		// keep the current colours.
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
	public final void applyScale(float newWidth,
			RelativeLayout.LayoutParams layoutParams, int oldWidth) {
		int size = points.length;
		// The scale is the ratio of widths, e.g. 1536 over 768 gives 2, and geometry is rebuilt
		// only when it changes.
		if (this.scale != newWidth / oldWidth) {
			this.scale = (newWidth / oldWidth);
			updateStrokeWidth();
			for (int m = 0; m < size; m++) {
				this.scaledPoints[m].x = (this.points[m].x * this.scale);
				this.scaledPoints[m].y = (this.points[m].y * this.scale);
			}
			this.path.reset();
			this.path.moveTo(this.scaledPoints[0].x, this.scaledPoints[0].y);
			for (int j = 1; j < size; j++) {
				this.path.lineTo(this.scaledPoints[j].x, this.scaledPoints[j].y);
			}
			this.path.close();
			if (this.data.iconStyle.visible) {
				this.iconMatrix.reset();
				this.iconMatrix.postScale(this.scale, this.scale);
				// Places the scaled icon so its centre lands on the scaled anchor, e.g. anchor
				// (40,20), scale 2 and a 32-pixel icon give a shift of (48,8).
				this.iconMatrix
						.postTranslate(this.anchor.x * this.scale - this.scale
								* this.linkIcon.getWidth() / 2.0F,
								this.anchor.y * this.scale - this.scale
										* this.linkIcon.getHeight() / 2.0F);
			}
		}
		// Margins can change while the scale stays the same, so the parent-coordinate vertices are
		// refreshed on every call.
		super.setLayoutParams(layoutParams);
		for (int i = 0; i < size; i++) {
			this.layoutPoints[i].x = (this.scaledPoints[i].x + layoutParams.leftMargin);
			this.layoutPoints[i].y = (this.scaledPoints[i].y + layoutParams.topMargin);
		}
	}

	public final void setElementIndex(int elementiIndex) {
		super.setTag(R.id.element_index, Integer.valueOf(elementiIndex));
	}

	@Override
	public final void setBitmap(Bitmap icon) {
		this.linkIcon = icon;
		invalidate();
	}

	/**
	 * Hiding uses GONE, so a hidden link takes no layout space.
	 */
	public final void setShown(boolean shown) {
		if (shown) {
			super.setVisibility(View.VISIBLE);
			return;
		}
		super.setVisibility(View.GONE);
	}

	// ray casting: toggles on every polygon edge crossed to the left of the point
	@Override
	public final boolean containsPoint(float x, float y) {
		int size = layoutPoints.length;
		int j = size - 1;
		boolean flag = false;
		// j trails i, so each pass tests the edge from vertex j to vertex i, starting with the
		// closing edge from the last vertex.
		for (int i = 0; i < size; j = i++) {
			// An edge counts only if it straddles y and crosses the point's horizontal line left
			// of x; horizontal edges never straddle, so their division is skipped. For a square
			// from (0,0) to (10,10) and the point (5,5), only the left edge counts, giving true.
			if ((((this.layoutPoints[i].y < y) && (this.layoutPoints[j].y >= y))
					|| ((this.layoutPoints[j].y < y) && (this.layoutPoints[i].y >= y)))
					&& (this.layoutPoints[i].x + (y - this.layoutPoints[i].y)
							/ (this.layoutPoints[j].y - this.layoutPoints[i].y) * (this.layoutPoints[j].x - this.layoutPoints[i].x) < x)) {
				if (flag) {
					flag = false;
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fill is drawn before the outline so the stroke stays on top, and the icon comes
		// last.
		canvas.drawPath(this.path, this.fillPaint);
		canvas.drawPath(this.path, this.strokePaint);
		if (this.data.iconStyle.visible) {
			canvas.drawBitmap(this.linkIcon, this.iconMatrix, new Paint());
		}
	}
}

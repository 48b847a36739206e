/*
 * An image view drawn as a left or right arrow on a page. It starts invisible. setShown(true)
 * plays the initial animation, and each time an animation ends while the arrow is shown,
 * onAnimationEnd posts an ArrowPulseTask that plays the pulse animation, so the arrow keeps
 * pulsing until it is hidden. updateLayout scales the margins and the bitmap to the page's current
 * scale.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landrover.officialmagazine.R;

public final class SubPageArrow extends ImageView {
	Animation initialAnimation;
	Animation pulseAnimation;

	boolean leftSide;
	int marginX;
	int marginY;
	float bitmapWidth;
	float bitmapHeight;
	float scale;
	boolean hidden = false;
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * The first pulse waits 400 ms. After ArrowPulseTask runs once, the delay stays at 1000 ms,
	 * including after the arrow is hidden and shown again.
	 */
	long pulseDelay = 400L;

	/**
	 * Static, so it is shared by all arrows and reset before each use.
	 */
	private static Matrix matrix = new Matrix();

	public SubPageArrow(Context c, boolean leftSide, Bitmap arrowBitmap,
			Rect viewPanRectangle) {
		super(c);

		this.leftSide = leftSide;

		// Mark this element as a SubPageArrow for internal discoverability.
		this.setTag(R.id.element_type, "SubPageArrow");
		this.setTag(R.id.descriptor, "PageElement");

		// Tag the left/right arrow.
		if (leftSide)
			this.setId(1); // 1 == left.
		else
			this.setId(2); // 2 == right.

		// Compute the arrow dimensions.
		if (arrowBitmap != null) {
			this.bitmapWidth = arrowBitmap.getWidth();
			this.bitmapHeight = arrowBitmap.getHeight();
		}
		
		// Compute the tab margins.
		this.marginX = 10;
		// The left arrow sits 10 px from the top. The right arrow sits 10 px above the bottom of
		// the pan rectangle, for example 768 - 10 - 48 = 710 for a 48 px bitmap.
		if ( this.leftSide )
			this.marginY = 10;
		else 
			this.marginY = viewPanRectangle.bottom - 10 - (int)this.bitmapHeight;

		// Set the arrow bitmap.
		this.setImageBitmap(arrowBitmap);
		this.setScaleType(ScaleType.MATRIX);

		// Hide the arrow.
		this.setVisibility(View.INVISIBLE);

		// Initialize sub-page arrow animations.
		this.initialAnimation = AnimationUtils.loadAnimation(
				this.getContext(), R.anim.subpage_arrow_inital);
		this.pulseAnimation = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.subpage_arrow_pulse);
	}

	public final void updateLayout(float scale, RelativeLayout.LayoutParams pageLayoutParams) {
		this.scale = scale;
		this.layoutParams.leftMargin = (int) (this.marginX * this.scale)
				+ pageLayoutParams.leftMargin;
		this.layoutParams.topMargin = (int) (this.marginY * this.scale)
				+ pageLayoutParams.topMargin;
		this.layoutParams.width = (int) (this.bitmapWidth * this.scale);
		this.layoutParams.height = (int) (this.bitmapHeight * this.scale);
		this.setLayoutParams(this.layoutParams);

		// bitmapHeight stays 0 when no bitmap was given, and this return avoids dividing by it
		// below.
		if (this.bitmapHeight == 0)
			return;

		// Resize the bitmap.
		matrix.reset();
		// The ratios use the truncated integer box size, so the bitmap fills exactly the pixels
		// laid out.
		float widthRatio = this.layoutParams.width / this.bitmapWidth;
		float heightRatio = this.layoutParams.height / this.bitmapHeight;
		matrix.postScale(widthRatio, heightRatio);
		this.setImageMatrix(matrix);
	}

	public final void setShown(boolean shown) {
		// onAnimationEnd reads this flag to decide whether to keep the pulse loop going.
		this.hidden = !shown;
		this.clearAnimation();
		this.invalidate();

		if (shown) {
			this.setVisibility(VISIBLE);
			this.startAnimation(this.initialAnimation);
		} else
			this.setVisibility(GONE);
	}

	@Override
	protected final void onAnimationEnd() {
		super.onAnimationEnd();
		// A shown arrow re-arms itself: the pulse animation's own end lands here again and
		// schedules the next pulse.
		if (!this.hidden)
			new Handler().postDelayed(new ArrowPulseTask(this),
					this.pulseDelay);
	}
}

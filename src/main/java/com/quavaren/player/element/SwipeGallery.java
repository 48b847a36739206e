/*
 * A scalable page element that hosts a ViewPager whose pages are ImageViews, one per sub-page, all
 * created in the constructor. SwipePagerAdapter hands these views to the pager, setPageBitmap
 * fills them and records a per-page integer scale, and applyScale positions the element and gives
 * each page a centring matrix. recycle and onDetachedFromWindow drop bitmap references and detach
 * drawable callbacks.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landrover.officialmagazine.R;

public final class SwipeGallery extends ScalableLayout {
	public PageSelectListener listener;
	public int pageCount;
	ViewPager pager;
	SwipePagerAdapter adapter;
	ImageView[] pageViews;
	/**
	 * Integer multiplier per page, applied on top of the page-wide scale in applyScale.
	 */
	int[] scales;
	Matrix[] matrices;
	int spacing;
	int offsetX;
	int offsetY;
	int itemWidth;
	int itemHeight;
	int pageId;
	int pageStep;
	float scale;
	boolean disposed = false;
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public SwipeGallery(Context c, int actualLeft, int actualTop,
			int actualWidth, int actualHeight, int pageCount,
			int backgroundColor, int spacing, boolean swipeClickable, int subPageOffset, 
			int pageId, int pageStep) {
		super(c);

		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.swipe_gallery_element, this);

		// Black leaves the inflated layout's background as it is.
		if (backgroundColor != Color.BLACK)
			this.setBackgroundColor(backgroundColor);

		this.spacing = spacing;
		this.pageCount = pageCount;

		// Initialize the adapter.
		this.adapter = new SwipePagerAdapter(this, pageCount);
		this.pager = (ViewPager) this.findViewById(R.id.swiper);
		this.pager.setAdapter(this.adapter);

		this.pageViews = new ImageView[this.pageCount];
		this.scales = new int[this.pageCount];
		this.matrices = new Matrix[this.pageCount];

		this.offsetX = actualLeft + subPageOffset;
		this.offsetY = actualTop;
		this.itemHeight = actualHeight;
		this.itemWidth = actualWidth;
		
		this.pageId = pageId;
		this.pageStep = pageStep;

		// Tag the element as a Swipe Gallery.
		this.setTag(R.id.element_type, "SwipeGallery");
		this.setTag(R.id.descriptor, "PageElement");

		// Stays 0 until the first applyScale call.
		this.scale = 0.0f;

		// Initialize the gallery items.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// All page views share one FILL_PARENT params object and fill the pager.
		for (int i = 0; i < this.pageCount; i++) {
			this.pageViews[i] = new ImageView(c);
			this.pageViews[i].setLayoutParams(lp);
			this.pageViews[i].setScaleType(ImageView.ScaleType.MATRIX);
			this.matrices[i] = new Matrix();
			// Every page gets its own listener, but each one reports the same gallery pageId.
			if (swipeClickable)
				this.pageViews[i].setOnClickListener(new SwipeClickListener(this));
		}

		// Hide the element. It will be set visible when this page is to be
		// displayed.
		this.setVisibility(GONE);
	}

	/**
	 * Walks the whole view tree, detaching drawable callbacks and emptying each non-Gallery group
	 * along the way.
	 */
	private void releaseViews(View v) {
		// Detach drawable callbacks so the bitmaps can be freed.
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (iv.getDrawable() != null)
				iv.getDrawable().setCallback(null);
		}
		if (v.getBackground() != null)
			v.getBackground().setCallback(null);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				releaseViews(((ViewGroup) v).getChildAt(i));
			// Gallery, as an AdapterView, rejects removeAllViews().
			if (v instanceof Gallery)
				;
			else
				((ViewGroup) v).removeAllViews();
		}
	}

	public final void show() {
		this.setVisibility(VISIBLE);
	}

	// ---------------------------------------------------
	// Resize handler.
	// ---------------------------------------------------

	@Override
	public final void applyScale(float newWidth,
			RelativeLayout.LayoutParams pageLayoutParams, int originalWidth) {
		// Example: drawn 1536 wide from an original 1024 gives scale 1.5.
		this.scale = newWidth / originalWidth;
		this.layoutParams.leftMargin = (int) (this.offsetX * this.scale)
				+ pageLayoutParams.leftMargin;
		this.layoutParams.topMargin = (int) (this.offsetY * this.scale)
				+ pageLayoutParams.topMargin;
		this.layoutParams.width = (int) (this.itemWidth * this.scale);
		this.layoutParams.height = (int) (this.itemHeight * this.scale);
		this.setLayoutParams(this.layoutParams);

		if (this.pageViews == null || this.pageViews.length == 0)
			return;

		// Resize and scale each gallery page.
		for (int i = 0, l = this.pageViews.length; i < l; i++) {
			// Pages nulled by setPageBitmap(null) or recycle, or not yet given a bitmap, are
			// skipped and keep their old matrix.
			if (this.pageViews[i] == null
					|| this.pageViews[i].getDrawable() == null)
				continue;
			this.matrices[i].reset();
			this.matrices[i].postScale(this.scale * this.scales[i], this.scale
					* this.scales[i]);
			// Centres the scaled bitmap in the scaled item box. With itemWidth 400, scale 1.5,
			// intrinsic width 150 and scales 2, dx is (600 - 450) / 2 = 75.
			float dx = (this.itemWidth * this.scale - this.pageViews[i]
					.getDrawable().getIntrinsicWidth() * this.scales[i]
					* this.scale) / 2.0f;
			float dy = (this.itemHeight * this.scale - this.pageViews[i]
					.getDrawable().getIntrinsicHeight() * this.scales[i]
					* this.scale) / 2.0f;
			this.matrices[i].postTranslate(dx, dy);
			this.pageViews[i].setImageMatrix(this.matrices[i]);
		}
	}

	// ---------------------------------------------------
	// Properties
	// ---------------------------------------------------

	public final void setPageId(int pageId) {
		this.setTag(R.id.page_id, pageId);
	}

	public final void setPageBitmap(Bitmap pageBitmap, int index,
			int bitmapScale) {
		// An out-of-range index, or a slot already cleared, is ignored.
		if (index >= this.pageViews.length || this.pageViews[index]==null)
			return;
		
		if (pageBitmap != null) {
			this.scales[index] = bitmapScale;
			this.pageViews[index].setImageBitmap(pageBitmap);
			this.pageViews[index].setTag(index);
		}
		else { 
			// A null bitmap drops the view for good, so instantiateItem then returns null and adds
			// nothing for that position.
			this.pageViews[index]=null;
            this.scales[index] = bitmapScale;
		}
	}

	public final void setListener(PageSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * After this, every slot is null, so later setPageBitmap calls are ignored and applyScale
	 * skips all pages.
	 */
	public final void recycle() {
			if (this.pageViews != null) {
				for (int i = 0, l = this.pageViews.length; i < l; i++)
					if (this.pageViews[i] != null) {
						if (this.pageViews[i].getDrawable() != null) {
							this.pageViews[i].getDrawable().setCallback(null);
							this.pageViews[i].setImageBitmap(null);
						}
						this.pageViews[i] = null;
					}

			}
		}

	public final int getPageId(){
		return this.pageId;
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		// Runs releaseViews on the whole tree, which also removes the pager and its children from
		// their parents.
		super.onDetachedFromWindow();

		// Recycle bitmap resources to avoid out of memory exceptions.
       this.releaseViews(this);
	}
}

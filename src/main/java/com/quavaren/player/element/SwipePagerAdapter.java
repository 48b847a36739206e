package com.quavaren.player.element;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Serves the gallery's pageViews by position. The count is fixed at construction.
 */
final class SwipePagerAdapter extends android.support.v4.view.PagerAdapter {
	final SwipeGallery gallery;
	int count;
	
	public SwipePagerAdapter(SwipeGallery gallery, int count) {
		this.gallery = gallery;
		this.count = count;
	}
	
	// Number of pages.
	@Override
	public final int getCount() {
		return this.count;
	}

	// Adds the page view at the given position to the container.
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// A recycled or cleared slot adds nothing and returns null, so that position shows empty.
		if(this.gallery.pageViews[position]!=null)
		    container.addView(this.gallery.pageViews[position], 0);
		
		return this.gallery.pageViews[position];
	}

	// Removes a page view from the container.
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	// Whether the view belongs to the given page object.
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Only identity counts, since the page object is the view itself.
		return view == object;
	}
}

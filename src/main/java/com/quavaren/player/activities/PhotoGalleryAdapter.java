/*
 * Gallery adapter with one entry per image title; each item and id is simply its position. getView
 * builds a new 200x150 ImageView with a black background. It then starts a thread whose
 * ThumbnailLoader fetches the thumbnail and sets it later on the UI thread.
 */
package com.quavaren.player.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class PhotoGalleryAdapter extends BaseAdapter {
	final PhotoGalleryFull activity;
	private Context context;

	public PhotoGalleryAdapter(PhotoGalleryFull activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public int getCount() {
		return activity.imageTitles.length;
	}

	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The view passed in is not reused, so each call creates a new ImageView and a new download
	 * thread. The view's id is set to its position.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		final ImageView imageView = new ImageView(context);
		final Thread downloadTask = new Thread(new ThumbnailLoader(this,
				position, imageView));
		downloadTask.setName("downloadPhotoGalleryResource#"
				+ activity.resultCode + "." + activity.imageIds[position]
				+ ".thumb");
		downloadTask.start();
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
		imageView.setBackgroundColor(activity.getResources().getColor(
				android.R.color.black));
		imageView.setId(position);
		return imageView;
	}
}

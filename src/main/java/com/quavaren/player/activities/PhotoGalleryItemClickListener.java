/*
 * Each gallery tap appends a position,timestamp; record to selectedImages. It then loads the full
 * image through ThumbnailTask, unless fullImage's id already equals the tapped position.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

import java.util.Date;

final class PhotoGalleryItemClickListener implements
		AdapterView.OnItemClickListener {
	final PhotoGalleryFull activity;

	PhotoGalleryItemClickListener(PhotoGalleryFull activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		activity.selectedImages.append(position + "," + new Date().getTime()
				+ ";");
		if (activity.fullImage.getId() != position) {
			activity.loadProgress.setVisibility(View.VISIBLE);
			new ThumbnailTask(activity).execute(position);
		}
	}
}

/*
 * Supplies one ImageView per publication entry for a Gallery of covers. A cover file already on
 * external storage is decoded at once, downsampled to the cover width. A missing or empty file
 * shows a placeholder and starts a CoverLoadTask. When that task gets a path, it calls
 * notifyDataSetChanged, and getView runs again to find the file.
 */
package com.quavaren.player.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quavaren.player.download.ResourceCache;

import java.io.File;

final class CoverGalleryAdapter extends BaseAdapter {
	
	final FrontEnd frontEnd;
	private Context context;

	public CoverGalleryAdapter(final FrontEnd frontEnd, final Context context) {

		this.frontEnd = frontEnd;
		this.context = context;

	}


	public final int getCount() {

		// Counts every entry, hidden ones included.
		return frontEnd.publicationIndex.entries.length;

	}

	/**
	 * Items and ids are simply their positions.
	 */
	public final Object getItem(final int position) {

		return position;

	}

	public final long getItemId(final int position) {

		return position;

	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		boolean needAsyncDL = false;
		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(context);
			// The id is set only when a view is created, so a recycled view keeps the id of the
			// position it was first made for.
			imageView.setId(position);
		} else {
			imageView = (ImageView)convertView;
		}

		// For id 12 and version 3 the name is "covers/12.cover.3" under external storage plus
		// ResourceCache.ROOT.
		final String covPath = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "covers/" + frontEnd.publicationIndex.entries[position].id + ".cover." + frontEnd.publicationIndex.entries[position].version;
		final File covFile = new File(covPath);

		// An empty file counts as missing and goes to the async download path.
		if (covFile.exists() && covFile.length() > 0) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			if (frontEnd.largeCovers) {
				// For example, coverWidth 200 with large covers gives 800/200 = 4, a quarter of
				// the resolution. coverWidth 500 with small covers gives 0.8, which truncates to 0
				// and is raised to 1 below.
				options.inSampleSize = (int)(800.0F / (float)frontEnd.coverWidth);
			} else {
				options.inSampleSize = (int)(400.0F /(float)frontEnd.coverWidth);
			}
			if (options.inSampleSize == 0) {
				options.inSampleSize = 1;
			}
			
			// The bitmap is decoded from the path downloadCover returns, not from covPath checked
			// above.
			final String coverPath = ResourceCache.downloadCover(frontEnd.publicationIndex.entries[position].folder, frontEnd.publicationIndex.entries[position].id, frontEnd.publicationIndex.entries[position].version);				
			imageView.setImageBitmap(BitmapFactory.decodeFile(coverPath, options));

		} else {

			needAsyncDL = true;
			imageView.setBackgroundResource(android.R.color.darker_gray);
			imageView.setImageResource(android.R.drawable.ic_popup_sync);
			// Passed as a real String[] because CoverLoadTask casts params to String[]. It reads
			// only the first three values: folder, id and version.
			new CoverLoadTask(this).execute(new String[] {
				frontEnd.publicationIndex.entries[position].folder, Integer.toString(frontEnd.publicationIndex.entries[position].id), Integer.toString(frontEnd.publicationIndex.entries[position].version), Integer.toString(position)
			});

		}

		imageView.setLayoutParams(new Gallery.LayoutParams(frontEnd.coverWidth, frontEnd.coverHeight));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Only the decoded bitmap, which setImageBitmap wraps in a BitmapDrawable, is cast here.
		// The placeholder path skips the cast.
		if (!needAsyncDL) {
			((BitmapDrawable)imageView.getDrawable()).setAntiAlias(true);

		}

		return imageView;

	}

}

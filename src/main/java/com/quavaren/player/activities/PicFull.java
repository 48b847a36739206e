package com.quavaren.player.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.landrover.officialmagazine.R;
import com.quavaren.player.download.ResourceCache;

import java.io.File;

/**
 * One picture full screen: the file of the "filePath" extra, closed with its button. A gallery
 * photo comes as its address and is fetched into the app's cache first.
 */
public class PicFull extends Activity {
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picfull);
		image = (ImageView) findViewById(R.id.imagePicFull);
		findViewById(R.id.buttonPicFullClose).setOnClickListener(new PicFullCloseListener(this));
		new PictureTask().execute(getIntent().getStringExtra("filePath"));
	}

	/** Decodes the picture off the main thread, after fetching it when it is an address. */
	private final class PictureTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... path) {
			String file = path[0];
			// Any address starting with "http" is fetched into one fixed cache file, "picfull", so
			// each fetched picture overwrites the one before.
			if (file.startsWith("http")) {
				file = new File(getCacheDir(), "picfull").getPath();
				ResourceCache.downloadFromUrl(path[0], file, null);
			}
			// decodeFile gives null when the file is missing or cannot be decoded, which leaves
			// the view empty.
			return BitmapFactory.decodeFile(file);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread, where the view may be touched.
			image.setImageBitmap(bitmap);
		}
	}
}

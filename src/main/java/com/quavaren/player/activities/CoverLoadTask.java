/*
 * Downloads one cover off the UI thread. When downloadCover returns a path, it makes the adapter
 * redraw so getView finds the file.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;

import com.quavaren.player.download.ResourceCache;

final class CoverLoadTask extends AsyncTask {
	
	final CoverGalleryAdapter adapter;

	CoverLoadTask(final CoverGalleryAdapter adapter) {

		this.adapter = adapter;

	}


	protected final Object doInBackground(final Object ... params) {

		// Expects folder, id and version as decimal strings. parseInt throws NumberFormatException
		// for anything else.
		String[] args = (String[])params;

		final String coverPath = ResourceCache.downloadCover(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		return coverPath;

	}

	protected final void onPostExecute(final Object result) {

		// A null path leaves the placeholder in place and triggers no refresh.
		if ((String)result != null) {
			adapter.notifyDataSetChanged();
		}

	}

}

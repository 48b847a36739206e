/*
 * Downloads one cover in the background; when a path comes back, it refreshes the grid so getView
 * decodes the file.
 */
package com.quavaren.player.grid;

import android.os.AsyncTask;

import com.quavaren.player.download.ResourceCache;

final class ThumbnailLoader extends AsyncTask
{
		final GridAdapter adapter;
	
	
	ThumbnailLoader(GridAdapter adapter) {	this.adapter = adapter;	}
	
		protected final Object doInBackground(Object... Params)
	{
			// Reads the first three strings as url, id and issue number; a non-numeric id or
			// number throws NumberFormatException.
			String[] thumbParams = (String[])Params;
			return ResourceCache.downloadCover(thumbParams[0], Integer.parseInt(thumbParams[1]), Integer.parseInt(thumbParams[2]));
	}
	
	
	protected final void onPostExecute(Object CoverPath)
	{
			String path = (String)CoverPath;
			if(path != null) this.adapter.notifyDataSetChanged();
	}
}

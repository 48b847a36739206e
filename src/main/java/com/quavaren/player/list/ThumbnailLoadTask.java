/*
 * Fetches one list thumbnail off the UI thread and refreshes the adapter when a local path comes
 * back.
 */
package com.quavaren.player.list;

import android.os.AsyncTask;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

final class ThumbnailLoadTask extends AsyncTask
{
	final IssueListAdapter adapter;
	
	ThumbnailLoadTask(IssueListAdapter adapter) {	this.adapter = adapter;	}
	
		protected final Object doInBackground(Object... Params)
	{
		String[] thumbParams = (String[])Params;
		Counter dC = new Counter();
		// The third and fourth strings are parsed as the resource index and suffix; a null result
		// triggers no refresh.
		return ResourceCache.downloadOtherResource(thumbParams[0], Integer.parseInt(thumbParams[1]), Integer.parseInt(thumbParams[2]), "thumb", Integer.parseInt(thumbParams[3]), false, dC);
	}
	
	
	protected final void onPostExecute(Object Path)
	{
		String localPath = (String)Path;
		if(localPath != null) this.adapter.notifyDataSetChanged();
	}
}

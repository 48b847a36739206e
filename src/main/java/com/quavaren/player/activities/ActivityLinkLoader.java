/*
 * Scans every loaded view in the background and reports the index of each type-1 link entry aimed
 * at that view's id. On the UI thread, each reported index sets the view at the same position in
 * elementList.views to status 2. The result is Boolean true only when the scan covered all views
 * without busy being set. onPostExecute ignores that result.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;

import com.quavaren.player.element.ElementView;

/**
 * Page activity preloader
 */
final class ActivityLinkLoader extends AsyncTask<Object, Object, Object> {
	final Player player;

	ActivityLinkLoader(Player player) {
		this.player = player;
	}

	@SuppressWarnings("boxing")
	@Override
	protected final Object doInBackground(Object... params) {
		// execute must be given an Integer[], or this cast fails. Only the first element is used,
		// to name the thread.
		Integer[] param = (Integer[])params;
		Thread.currentThread().setName("***activateInitialLinks#" + param[0]);
		boolean taskCompleted = false;
		if(this.player.busy) {
			return Boolean.valueOf(taskCompleted);
		}
		if(this.player.bitmapLoader.bitmaps != null) {
			int numPageElements = this.player.bitmapLoader.bitmaps.length;
			for(int j = 0; !this.player.busy && j < numPageElements; j++) {
				if(this.player.bitmapLoader.bitmaps[j] == null) {
					continue;
				}
				((Integer)this.player.bitmapLoader.bitmaps[j].getTag()).intValue();
				int viewId = this.player.bitmapLoader.bitmaps[j].getId();
				int numChoices = this.player.elementList.choices.size();
				// The live size check lets a list emptied mid-scan end the loop without an index
				// error.
				for(int k = 0; !this.player.busy && k < numChoices && k < this.player.elementList.choices.size(); k++) {
					if(this.player.elementList.choices.get(k).getValue(0) != 4) {
						continue;
					}
					String[] vals = this.player.elementList.choices.get(k).getLabel(0).split(",");
					// Only type 1 entries are taken here. Example: "1,5" matches the view with id
					// 5, while "2,5" is skipped.
					if(Integer.parseInt(vals[1]) != viewId || Integer.parseInt(vals[0]) != 1) {
						continue;
					}
					// The choice index goes to onProgressUpdate on the UI thread, where it is used
					// as an index into elementList.views.
					publishProgress(new Integer[] { Integer.valueOf(k) });
				}
			}
			// If busy was set during the scan, the loops ended early and the result stays false.
			if(!this.player.busy) {
				taskCompleted = true;
			}
		}
		return Boolean.valueOf(taskCompleted);
	}
	
	@Override
	protected void onPostExecute(Object result) {
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		Integer[] params = (Integer[])values;
		// The index must be valid in both choices and elementList.views; a page turn since the
		// scan may have emptied them.
		if (params[0].intValue() < this.player.elementList.views.size()) {
			ElementView elementView = this.player.elementList.views.get(params[0].intValue());
			elementView.setStatus((byte)2);
		}
	}
	
}

/*
 * Mounts one page's middle-layer elements on a background thread, then on the UI thread attaches
 * its link views and starts ActivityLinkLoader for that page. Both halves skip their work while
 * player.busy is set. The background result tells onPostExecute whether mounting actually ran.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import android.util.Log;

final class MiddleLayerMountTask extends AsyncTask {

    final Player player;
    int index;
    int page;


    MiddleLayerMountTask(Player player) {
        this.player = player;
    }

   
    protected final Object doInBackground(Object... param) {
        final boolean hasSucceeded;
        // Callers must pass an Integer array of index then page, e.g. execute(new Integer[]{1,
        // 12}) gives index 1 and page 12; both are kept in fields for onPostExecute.
        final Integer[] values = (Integer[]) param;
        index = values[0].intValue();
        page = values[1].intValue();
        Log.d("eDitionPlayer.Player", "mountMiddleLayerElements.start#" + page);
        Thread.currentThread().setName("***mountMiddleLayerElements#" + page);
        if (player.busy) {
            hasSucceeded = false;
        } else {
            Player.mountPageElementsAsync(player, index, page);
            hasSucceeded = true;
        }
        return Boolean.valueOf(hasSucceeded);
    }


    protected final void onPostExecute(Object object) {
        final boolean succeeded = ((Boolean) object).booleanValue();
        if (player.busy) {
            // nothing to do...
        } else {
            if (!player.busy && succeeded) {
                player.attachLinkViews(index);
                // The links to the first photo of each gallery start as the active ones.
                new ActivityLinkLoader(player).execute(new Integer[] {Integer.valueOf(page)});
            }
            Log.d("eDitionPlayer.Player", "mountMiddleLayerElements.completed#" + page);
        }
    }
}

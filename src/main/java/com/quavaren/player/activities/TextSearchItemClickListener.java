package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the tapped row in selectedIndex, clears noResults and closes the screen; the row index
 * matches the page order in resultIds.
 */
final class TextSearchItemClickListener implements AdapterView.OnItemClickListener {
    final TextSearch search;

    TextSearchItemClickListener(TextSearch search) {
        super();
        this.search = search;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int pos, long id) {
        this.search.selectedIndex = pos;
        this.search.noResults = false;
        this.search.finish();
    }
}

package com.quavaren.player.activities;

import android.widget.SearchView;

/**
 * Runs the text search when the query is submitted and returns true to mark it handled; text
 * changes return false, which leaves SearchView's default handling in place.
 */
final class TextSearchQueryListener implements SearchView.OnQueryTextListener {
    final TextSearch search;

    TextSearchQueryListener(TextSearch search) {
        super();
        this.search = search;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        this.search.runSearch();
        return true;
    }
}

package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the search again when the spinner's selection changes, but only when the search view
 * already holds a query; an empty query and the nothing-selected event are both ignored.
 */
final class TextSearchSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TextSearch search;

    TextSearchSpinnerListener(TextSearch search) {
        super();
        this.search = search;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View v, int pos, long id) {
        if(this.search.searchView.getQuery().toString().length() > 0) {
            this.search.runSearch();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}

package com.quavaren.player.activities;

import android.view.View;

/**
 * Closes the text search screen with noResults set to true, the opposite of the item click, which
 * records a selected row.
 */
final class TextSearchConfirmListener implements View.OnClickListener {
    final TextSearch search;

    TextSearchConfirmListener(TextSearch search) {
        super();
        this.search = search;
    }

    @Override
    public final void onClick(View v) {
        this.search.noResults = true;
        this.search.finish();
    }
}

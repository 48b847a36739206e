package com.quavaren.player.activities;

import android.view.View;

/**
 * Accepts the search only when the query field is not empty: it sets queryConfirmed and closes the
 * Search activity, and a tap on an empty field does nothing.
 */
final class SearchSubmitListener implements View.OnClickListener {
    final Search search;

    SearchSubmitListener(Search search) {
        super();
        this.search = search;
    }

    @Override
    public final void onClick(View v) {
        if(!this.search.queryField.getText().toString().equals("")) {
            this.search.queryConfirmed = true;
            this.search.finish();
        }
    }
}

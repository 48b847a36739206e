package com.quavaren.player.activities;

import android.view.View;

/**
 * Closes the Search activity when the cancel view is tapped, leaving queryConfirmed unset.
 */
final class SearchCancelListener implements View.OnClickListener {
    final Search search;

    SearchCancelListener(Search search) {
        super();
        this.search = search;
    }

    @Override
    public final void onClick(View v) {
        this.search.finish();
    }
}

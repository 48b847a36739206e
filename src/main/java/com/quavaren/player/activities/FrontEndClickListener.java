package com.quavaren.player.activities;

import android.view.View;

/**
 * Click listener that forwards every click, whatever view it comes from, to the front end's
 * handleClick.
 */
final class FrontEndClickListener implements View.OnClickListener {
    final FrontEnd frontEnd;

    FrontEndClickListener(FrontEnd frontEnd) {
        this.frontEnd = frontEnd;
    }

    @Override
    public final void onClick(View v) {
        this.frontEnd.handleClick();
    }
}

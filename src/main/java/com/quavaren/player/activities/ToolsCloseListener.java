package com.quavaren.player.activities;

import android.view.View;

/**
 * Closes the Tools activity when its close view is tapped.
 */
final class ToolsCloseListener implements View.OnClickListener {
    final Tools tools;

    ToolsCloseListener(Tools tools) {
        super();
        this.tools = tools;
    }

    @Override
    public final void onClick(View v) {
        this.tools.finish();
    }
}

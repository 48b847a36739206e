/*
 * View click handler that, while the activity reports itself online, starts the Browser activity
 * with a fixed start address in the "URL" extra, and otherwise calls showNotReady.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.view.View;

final class OpenBrowserClickListener implements View.OnClickListener {

    final FrontEnd activity;

    OpenBrowserClickListener(FrontEnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.online) {
            final Intent intent = new Intent(activity, Browser.class);
            intent.putExtra("URL", "http://www.brand-journal.example/");
            activity.startActivity(intent);
        } else
            activity.showNotReady();
    }
}

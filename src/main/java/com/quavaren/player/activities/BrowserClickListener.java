/*
 * Click handler that opens the Browser activity from FrontEnd, passing the configured
 * AppConfig.browserUrl under the "URL" extra.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.view.View;

import com.quavaren.player.config.AppConfig;

final class BrowserClickListener implements View.OnClickListener
{
    final FrontEnd frontEnd;
    
    BrowserClickListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onClick(android.view.View view)
    {
        // FrontEnd is both the Context that builds the Intent and the activity that starts it, so
        // the Browser activity opens on top of it.
        this.frontEnd.startActivity(new Intent(this.frontEnd, Browser.class).putExtra("URL", AppConfig.browserUrl));
        return;
    }
}

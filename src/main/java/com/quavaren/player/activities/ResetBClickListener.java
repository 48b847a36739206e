/*
 * Click handler that clears the selected issue and then shows screen 2 with both extra arguments
 * set to 0.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ResetBClickListener implements View.OnClickListener
{
    final FrontEnd frontEnd;
    
    ResetBClickListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onClick(android.view.View view)
    {
        // The selection is cleared before the screen is shown, so screen 2 is built with no issue
        // selected.
        this.frontEnd.selectedIssue = null;
        this.frontEnd.showScreen(2, 0, 0);
        return;
    }
}

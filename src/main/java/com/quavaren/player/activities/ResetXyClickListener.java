/*
 * Click handler that clears the selected group and its name, then shows screen 1.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ResetXyClickListener implements View.OnClickListener
{
    final FrontEnd frontEnd;
    
    ResetXyClickListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onClick(android.view.View view)
    {
        // Both fields are cleared together, so the group name is not left behind without its
        // group.
        this.frontEnd.selectedGroup = null;
        this.frontEnd.selectedGroupName = null;
        this.frontEnd.showScreen(1, 0, 0);
        return;
    }
}

/*
 * Click handler that passes the clicked view's id to FrontEnd.handleViewClick, leaving the choice
 * of what to do for each id to that method.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ViewClickListener implements View.OnClickListener
{
    final FrontEnd frontEnd;
    
    ViewClickListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onClick(android.view.View view)
    {
        this.frontEnd.handleViewClick(view.getId());
        return;
    }
}

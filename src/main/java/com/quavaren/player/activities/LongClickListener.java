/*
 * Long-click handler that hands the event to FrontEnd.handleLongClick.
 */
package com.quavaren.player.activities;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener
{
    final FrontEnd frontEnd;
    
    LongClickListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final boolean onLongClick(android.view.View view)
    {
        this.frontEnd.handleLongClick();
        // Returning true marks the long click as consumed, so no ordinary click follows it.
        return true;
    }
}

/*
 * Click handler that opens FrontEnd's options menu from whichever view it is attached to.
 */
package com.quavaren.player.activities;

import android.view.View;

final class OptionsMenuClickListener implements View.OnClickListener
{
    final FrontEnd frontEnd;
    
    OptionsMenuClickListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onClick(android.view.View view)
    {
        this.frontEnd.openOptionsMenu();
        return;
    }
}

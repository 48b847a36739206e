/*
 * Routes size-button clicks to the text box: the view with id 1 zooms in, and any other zooms out.
 */
package com.quavaren.player.element;

import android.view.View;

final class
ZoomClickListener implements View.OnClickListener
{
    final TextBoxElement textBox;
    
    ZoomClickListener(final TextBoxElement textBox)
        { this.textBox = textBox; }
    
    @Override
    public final void
    onClick(final View v)
    {
        if (v.getId() == 1)
            textBox.zoomIn();
        else
            textBox.zoomOut();
    }
}

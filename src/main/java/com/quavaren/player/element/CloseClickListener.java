/*
 * Hides its text box, keeping the box's layout space, when the close button it is attached to is
 * clicked.
 */
package com.quavaren.player.element;

import android.view.View;

final class
CloseClickListener implements View.OnClickListener
{
    final TextBoxElement textBox;
    
    CloseClickListener(final TextBoxElement textBox)
        { this.textBox = textBox; }
    
    @Override
    public final void
    onClick(final View v)
        { textBox.setVisibility(View.INVISIBLE); }
}

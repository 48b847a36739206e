/*
 * Receives URLs that a text box's WebView declines to load itself.
 */
package com.quavaren.player.element;

public interface UrlClickListener
{
    void
    onUrlClicked(final String url);
}

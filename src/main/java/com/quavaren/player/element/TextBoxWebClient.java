/*
 * Hides the text box's progress bar when its WebView finishes a page, and diverts link navigation
 * to the box's URL listener.
 */
package com.quavaren.player.element;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class
TextBoxWebClient extends WebViewClient
{
    final TextBoxElement textBox;
    
    TextBoxWebClient(final TextBoxElement textBox)
        { this.textBox = textBox; }
    
    @Override
    public final void
    onPageFinished(final WebView webView, final String url)
        { textBox.progressBar.setVisibility(View.GONE); }
    
    @Override
    public final boolean
    shouldOverrideUrlLoading(final WebView webView, final String url)
    {
        textBox.linkListener.onUrlClicked(url);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }
}

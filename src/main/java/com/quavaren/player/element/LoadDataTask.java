package com.quavaren.player.element;

/**
 * Loads the finished HTML into the WebView; must run on the UI thread.
 */
final class
LoadDataTask implements Runnable
{
    private final String html;
    final HtmlBuildTask task;
    
    LoadDataTask(final HtmlBuildTask task, final String html)
    {
        this.task = task;
        this.html = html;
    }
    
    @Override
    public final void
    run()
    {
        // Loaded as text, not as a data URL, so a "#" or "%" in the CSS does not cut it short.
        task.textBox.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}

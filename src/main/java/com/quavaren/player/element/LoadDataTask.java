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
        task.textBox.webView.loadData(html, "text/html; charset=UTF-8", null);
    }
}

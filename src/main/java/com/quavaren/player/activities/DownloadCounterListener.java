/*
 * Progress listener that counts finished items into FrontEnd.progressCount, the number that
 * DownloadProgressUpdater shows in brackets in the dialog message.
 */
package com.quavaren.player.activities;

import com.quavaren.player.download.ProgressListener;

final class DownloadCounterListener implements ProgressListener
{
    final FrontEnd frontEnd;
    
    DownloadCounterListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onItemDone(boolean success)
    {
        // Every item is counted whether or not it succeeded; the success flag is ignored.
        this.frontEnd.progressCount = (this.frontEnd.progressCount + 1);
        return;
    }
    
    @Override
    public final void setProgressMax(int max)
    {
        // The maximum is not used.
        return;
    }
}

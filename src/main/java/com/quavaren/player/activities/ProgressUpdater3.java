/*
 * Runnable that copies FrontEnd.downloadProgress into the download dialog's progress bar when it
 * is run on the handler.
 */
package com.quavaren.player.activities;

final class ProgressUpdater3 implements Runnable
{
    final FrontEnd frontEnd;
    
    ProgressUpdater3(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void run()
    {
        this.frontEnd.downloadDialog.setProgress(this.frontEnd.downloadProgress);
        return;
    }
}

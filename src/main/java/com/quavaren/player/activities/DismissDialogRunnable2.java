/*
 * Runnable that cancels FrontEnd's download dialog; DownloadController posts it to dialogHandler
 * five seconds after writing the finished-download summary.
 */
package com.quavaren.player.activities;

final class DismissDialogRunnable2 implements Runnable {
    final DownloadController controller;

    DismissDialogRunnable2(DownloadController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        this.controller.frontEnd.downloadDialog.cancel();
    }
}

/*
 * Runnable that fetches and parses the package XML. When parsing returns 0 and autoDownload is
 * set, it first starts a full download. A result of 0 then posts FrontEnd's packageLoadedRunnable
 * to the handler. Any other result, including -2 for an exception, posts a PackageErrorDialog with
 * that code.
 */
package com.quavaren.player.activities;

import android.util.Log;

final class PackageXmlLoader implements Runnable {
    final FrontEnd frontEnd;

    PackageXmlLoader(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }

    @Override
    public final void run()
    {
        int result;
        try {
            result = this.frontEnd.getAndParsePackageXML(false);
            if ((result == 0) && (this.frontEnd.autoDownload)) {
                this.frontEnd.prepareDownloadAll();
                this.frontEnd.resetDownloadProgress();
                this.frontEnd.startDownloadAll();
            }
        } catch (Exception e) {
            Log.e("eDitionPlayer.Player", new StringBuilder("getAndParsePackageXML ERROR: ").append(e.getMessage()).toString());
            // An exception from any call in the try block, including the download calls, is
            // reported as -2 and ends in the empty-package dialog.
            result = -2;
        }
        if (result == 0) {
            this.frontEnd.handler.post(this.frontEnd.packageLoadedRunnable);
        } else {
            Log.e("eDitionPlayer.Player", new StringBuilder("getAndParsePackageXML.result: ").append(result).toString());
            this.frontEnd.handler.post(new PackageErrorDialog(this, this.frontEnd, result));
        }
        return;
    }
}

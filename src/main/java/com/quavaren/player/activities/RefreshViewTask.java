/*
 * Posted when a PublicationDownloader run ends, failed or not, to call
 * pageChangeListener.onRefresh() on the load handler.
 */
package com.quavaren.player.activities;

final class RefreshViewTask implements Runnable {

    final PublicationDownloader download;

    
    
    RefreshViewTask(PublicationDownloader download) {
        this.download = download;
    }

    
    public final void run() {
        download.player.pageChangeListener.onRefresh();    
    }
}

/*
 * Posted when a PublicationDownloader run ends, even after an exception: hides the loading
 * indicator and re-enables the download button.
 */
package com.quavaren.player.activities;

import android.view.View;

final class HideLoadingTask implements Runnable {

	final PublicationDownloader download;

    
    
    HideLoadingTask(PublicationDownloader download) {
        this.download = download;
    }

    
    public final void run() {
    	download.player.loadProgress.setVisibility(View.GONE);
    	download.player.downloadButton.setEnabled(true);
    }
}

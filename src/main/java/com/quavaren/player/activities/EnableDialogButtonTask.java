/*
 * Re-enables the player's progress dialog neutral button; PublicationDownloader posts it to the
 * load handler five seconds after its data and gallery stages.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class EnableDialogButtonTask implements Runnable {

    final PublicationDownloader download;

    
    
    EnableDialogButtonTask(PublicationDownloader download) {
        this.download = download;
    }

    
    public final void run() {
        download.player.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
    }
}

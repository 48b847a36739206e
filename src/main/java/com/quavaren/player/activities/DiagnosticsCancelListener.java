/*
 * Handles the Cancel button of the diagnostics progress dialog by closing the dialog, setting the
 * shared online flag back to true and re-enabling the start button.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DiagnosticsCancelListener implements DialogInterface.OnClickListener {
    final DiagnosticsClickListener parent;

    DiagnosticsCancelListener(DiagnosticsClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.tools.progressDialog.cancel();
        // With online true again, DiagnosticsReportTask.onPostExecute skips building and sending
        // the report when collection finishes.
        this.parent.tools.online = true;
        this.parent.tools.startButton.setEnabled(true);
    }
}

/*
 * Starts a diagnostics run when the Tools start button is tapped. It disables the button, shows a
 * cancellable spinner dialog and then launches DiagnosticsReportTask, which reads the same Tools
 * fields when it finishes.
 */
package com.quavaren.player.activities;

import android.app.ProgressDialog;
import android.view.View;

import com.landrover.officialmagazine.R;

final class DiagnosticsClickListener implements View.OnClickListener {
    final Tools tools;

    DiagnosticsClickListener(Tools tools) {
        super();
        this.tools = tools;
    }

    @Override
    public final void onClick(View v) {
        this.tools.startButton.setEnabled(false);
        // The false value is the signal that a report is wanted; DiagnosticsCancelListener sets it
        // back to true so the task's result is dropped.
        this.tools.online = false;
        this.tools.progressDialog = new ProgressDialog(this.tools);
        this.tools.progressDialog.setMessage("Diagnostics data collecting ...");
        this.tools.progressDialog.setTitle(this.tools.loadString(R.string.app_name));
        this.tools.progressDialog.setIcon(this.tools.getAppIcon());
        // 17 is Gravity.CENTER, and progress style 0 is the spinner style, so no percentage is
        // shown.
        this.tools.progressDialog.getWindow().setGravity(17);
        this.tools.progressDialog.setProgressStyle(0);
        this.tools.progressDialog.setProgress(0);
        this.tools.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.tools.loadString(R.string.cancel), new DiagnosticsCancelListener(this));
        this.tools.progressDialog.show();
        // The dialog is shown before the task starts, so the task can always dismiss it in
        // onPostExecute.
        new DiagnosticsReportTask(this.tools, (byte) 0).execute(new String[0]);
    }
}

/*
 * Reacts to download-queue events on behalf of FrontEnd, reading and changing that activity's
 * shared fields rather than keeping state of its own. When a download finishes and the dialog is
 * still open, it writes a summary of megabytes and average speed, hides two buttons and schedules
 * the dialog's dismissal; otherwise it shows a toast. In auto-download mode, onDownloadNext either
 * starts the next selected download or finishes the queue once downloadIndex reaches
 * downloadCount. Both intro-flip methods post FrontEnd's introFlipRunnable, but only while
 * introIndex is not -1.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;
import android.widget.Toast;

import com.landrover.officialmagazine.R;

final class DownloadController implements CoverListener
{
    final FrontEnd frontEnd;
    
    DownloadController(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onDownloadCheck()
    {
        // Advances the queue only when FrontEnd reports no pending download.
        if (!this.frontEnd.hasPendingDownload()) {
            this.frontEnd.downloadQueue.next();
        }
        return;
    }
    
    @Override
    public final void onDownloadError()
    {
        this.frontEnd.sidePanel.refresh();
        return;
    }
    
    @Override
    public final void onDownloadFinished()
    {
        this.frontEnd.endDownload();
        if (!this.frontEnd.canceled) {
            if (this.frontEnd.downloadDialog.isShowing()) {
                // Elapsed seconds since startTime, and bytes from progressListener.value in units
                // of 1048576. For example, 10485760 bytes over 8 seconds gives 10.00 MB and
                // 10485760 * 8 / 1048576 / 8 = 10.00 Mbps.
                float seconds = (SystemClock.uptimeMillis() - this.frontEnd.startTime) / 1000.0F;
                float megabytes = this.frontEnd.progressListener.value / 1048576.0F;
                float megabitsPerSecond = this.frontEnd.progressListener.value * 8.0F / 1048576.0F / seconds;
                int messageId;
                // If any item failed, the partially-finished message is used instead of the plain
                // end message.
                if (this.frontEnd.failedCount != 0) {
                    messageId = R.string.download_message_partially_end;
                } else {
                    messageId = R.string.download_message_end;
                }
                this.frontEnd.downloadDialog.setMessage(new StringBuilder().append(this.frontEnd.getLocalizedString(messageId)).append(" (").append(String.format("%.2f", new Object[] { Float.valueOf(megabytes) })).append(" MB @ ").append(String.format("%.2f", new Object[] { Float.valueOf(megabitsPerSecond) })).append(" Mbps)").toString());
                // Buttons -3 and -2 are AlertDialog's neutral and negative buttons. Visibility 4
                // is View.INVISIBLE, so the buttons keep their space while hidden.
                this.frontEnd.downloadDialog.getButton(-3).setVisibility(4);
                this.frontEnd.downloadDialog.getButton(-2).setVisibility(4);
                // dialogHandler runs DismissDialogRunnable2 after 5000 ms, leaving the summary
                // readable before the dialog is cancelled.
                this.frontEnd.dialogHandler.postDelayed(new DismissDialogRunnable2(this), 5000L);
            } else {
                Toast.makeText(this.frontEnd, this.frontEnd.getLocalizedString(R.string.downloaded), 1).show();
            }
        } else {
            Toast.makeText(this.frontEnd, this.frontEnd.getLocalizedString(R.string.download_canceled), 1).show();
        }
        // These two calls run on every finish, whether or not the download was canceled, so the
        // library is refreshed and the intro flip is rescheduled either way.
        this.frontEnd.refreshLibrary();
        this.scheduleIntroFlip();
        return;
    }
    
    @Override
    public final void onDownloadNext()
    {
        if (this.frontEnd.autoDownload) {
            // With downloadCount 3, indexes 0 to 2 each select and start a download, and index 3
            // finishes the queue.
            if (this.frontEnd.downloadIndex >= this.frontEnd.downloadCount) {
                this.frontEnd.downloadQueue.finish();
            } else {
                this.frontEnd.selectNextDownload();
                this.frontEnd.startNextDownload();
            }
        } else {
            this.frontEnd.sidePanel.refresh();
        }
        return;
    }
    
    @Override
    public final void onDownloadProgress(int current, int total)
    {
        // Progress that arrives after a cancel is dropped, so the dialog is no longer updated.
        if (!this.frontEnd.canceled) {
            this.frontEnd.updateDownloadProgress(current, total);
        }
        return;
    }
    
    @Override
    public final void onDownloadStopped()
    {
        this.frontEnd.sidePanel.refresh();
        return;
    }
    
    @Override
    public final void scheduleIntroFlip()
    {
        if (this.frontEnd.introIndex != -1) {
            // Wait a little longer while the intro flip is on screen.
            this.frontEnd.handler.postDelayed(this.frontEnd.introFlipRunnable, this.frontEnd.findViewById(R.id.introFlip).getVisibility() == 0 ? 2000L : 0L);
        }
        return;
    }
    
    @Override
    public final void scheduleIntroFlipAgain()
    {
        // Uses the same check and delay as scheduleIntroFlip: visibility 0 is View.VISIBLE, which
        // gives a 2000 ms delay; otherwise the delay is 0 ms.
        if (this.frontEnd.introIndex != -1) {
            this.frontEnd.handler.postDelayed(this.frontEnd.introFlipRunnable, this.frontEnd.findViewById(R.id.introFlip).getVisibility() == 0 ? 2000L : 0L);
        }
        return;
    }
}

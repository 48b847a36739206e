/*
 * Runnable that rewrites the download dialog's message and title from FrontEnd's shared counters.
 * It uses the elapsed time since startTime, the byte count in progressListener.value,
 * progressCount, downloadedCount and totalCount.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

import com.landrover.officialmagazine.R;

final class DownloadProgressUpdater implements Runnable
{
    final FrontEnd frontEnd;
    
    DownloadProgressUpdater(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void run()
    {
        // For example, 5242880 bytes after 4 seconds gives 5.00 MB and 5242880 * 8 / 1048576 / 4 =
        // 10.00 Mbps, each formatted to two decimals.
        float seconds = (SystemClock.uptimeMillis() - this.frontEnd.startTime) / 1000.0F;
        float megabytes = this.frontEnd.progressListener.value / 1048576.0F;
        float megabitsPerSecond = this.frontEnd.progressListener.value * 8.0F / 1048576.0F / seconds;
        this.frontEnd.downloadDialog.setMessage(new StringBuilder().append(this.frontEnd.getLocalizedString(R.string.download_message_start)).append(" (").append(this.frontEnd.progressCount).append(") ").append(String.format("%.2f", new Object[] { Float.valueOf(megabytes) })).append(" MB @ ").append(String.format("%.2f", new Object[] { Float.valueOf(megabitsPerSecond) })).append(" Mbps").toString());
        // The title reads as the localized title followed by "(downloadedCount of totalCount)",
        // with the word "of" localized too.
        this.frontEnd.downloadDialog.setTitle(new StringBuilder().append(this.frontEnd.getLocalizedString(R.string.download_all_title)).append(" (").append(this.frontEnd.downloadedCount).append(" ").append(this.frontEnd.getLocalizedString(R.string.of)).append(" ").append(this.frontEnd.totalCount).append(")").toString());
        return;
    }
}

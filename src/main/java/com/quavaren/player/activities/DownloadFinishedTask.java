/*
 * Runnable that DownloadTask posts to the handler at the end of a run, which calls
 * pageListener.onDownloadComplete through the task's front end.
 */
package com.quavaren.player.activities;

final class DownloadFinishedTask implements Runnable {

    final DownloadTask task;

    DownloadFinishedTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.frontEnd.pageListener.onDownloadComplete();
    }
}

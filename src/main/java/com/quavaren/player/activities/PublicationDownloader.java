/*
 * Downloads a whole edition on a background thread in a fixed sequence of stages: data dump,
 * gallery XML, pages, an optional PDF or HD pass, gallery photos twice, pictures, text boxes,
 * videos, audio and a text feed, then saves the download state. Each stage updates counters shared
 * with Player (elapsedCount, pageLimit, pageCursor, per-page flags) and posts hideBarTask or
 * hideControlsTask to player.loadHandler after changing them. Loops check downloadFailed and
 * chromeLocked, some also allowDownload, between items. Whether the stages finish, stop early or
 * throw an Exception, the run ends by playing a notification, posting HideLoadingTask and
 * RefreshViewTask, and clearing player.downloading.
 */
package com.quavaren.player.activities;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;

import java.util.Random;

final class PublicationDownloader implements Runnable {


    final Player player;
    
    
    
    PublicationDownloader(Player player) {
        this.player = player;
    }


    public final void run() {
        String localFile4;
        try {
            Log.d("eDitionPlayer.Player", "Download: XML");
            // The data dump goes under ResourceCache.ROOT + editionId on external storage, named
            // by md5Hex("data.dump"), from a URL ending in player.dataVersion. downloadState is
            // passed to every ResourceCache call, and its value is later read as the running byte
            // total for the speed log.
            localFile4 = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + Player.editionId + 
                    "/" + Common.md5Hex("data.dump");
            ResourceCache.downloadFromUrl("http://public.publisher.example/" + player.dataVersion, localFile4, player.downloadState);
            
            // Each fetched file adds one to elapsedCount. Each finished stage adds one to
            // pageLimit and posts hideBarTask. Some later stages add per item instead: one per
            // picture, four per audio track, sixteen per video.
            player.elapsedCount = player.elapsedCount + 1;
            player.pageLimit = player.pageLimit + 1;
            player.loadHandler.post(player.hideBarTask);
            
            // Gallery XML: cells are 0-based here, from 0 to pageCount2 - 1. For each cell with
            // galleries, baseUrl2 + xmlPath is stored in PhotoGallery/ as md5Hex(id + ".dump");
            // e.g. gallery id 7 is saved as md5Hex("7.dump").
            int numdwl = 0;
            while ((!player.downloadFailed) && (!player.chromeLocked) && (Player.allowDownload) && (numdwl < player.pageCount2)) {
                
                // download photo gallery archives
                if (!Player.book.cells[numdwl].hasNoGalleries()) {
                    
                	StringBuilder url;
                	String localFile5;
                	int numdwlgallery = 0;
                    while ((!player.downloadFailed) && (!player.chromeLocked) && (numdwlgallery < Player.book.cells[numdwl].galleries.length)) {
                        
                        url = new StringBuilder(String.valueOf(player.baseUrl2));
                        localFile5 = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + Player.editionId + "/PhotoGallery/" + 
                                Common.md5Hex(new StringBuilder(String.valueOf(Player.book.cells[numdwl].galleries[numdwlgallery]
                                        .id)).append(".dump").toString());
                        url = url.append(Player.book.cells[numdwl].galleries[numdwlgallery].xmlPath);
                        ResourceCache.downloadFromUrl(url.toString(), localFile5, player.downloadState);
                        player.elapsedCount = player.elapsedCount + 1;
                        numdwlgallery++;
                    }
                }
                numdwl++;
            }
            
            player.pageLimit = player.pageLimit + 1;
            player.loadHandler.post(player.hideBarTask);

            // prepareDownload runs before any page is fetched. The neutral dialog button is
            // re-enabled five seconds later on the handler, however far the page stage has got by
            // then.
            player.prepareDownload();
            player.loadHandler.postDelayed(new EnableDialogButtonTask(this), 5000);

            
            
            Log.d("eDitionPlayer.Player", "Download: pages");

            long sleepTime;
            // Pages are numbered from 1 here, so page n uses pageNames[n - 1] and pageDownloaded[n
            // - 1]; with pageCount2 = 3 the loop fetches pages 1, 2 and 3 from pageNames[0], [1]
            // and [2].
            numdwl = 1;
            while ((!player.downloadFailed) && (!player.chromeLocked) && (Player.allowDownload) && (numdwl <= player.pageCount2)) {
                // download page
                ResourceCache.downloadPageForThread(Player.buildRequestUrl(player.baseUrl, player.pageNames[numdwl - 1], player.authToken, player.editionName), 
                        Player.editionId, numdwl, false, player.downloadState);
                Player.collectGarbage();
                // A 100 ms pause follows each page unless player.isFlipping is set, in which case
                // the loop goes on at once.
                if (player.isFlipping) {
                    sleepTime = 0;
                } else {
                    sleepTime = 100;
                }
                Player.sleepUntilStopped(sleepTime);
                
                // pageDownloaded and pageCursor are set only after the fetch returns. elapsedCount
                // counts only while the chrome is unlocked, but pageLimit grows either way.
                player.pageDownloaded[numdwl - 1] = true;
                player.pageCursor = numdwl;
                if (!player.chromeLocked) {
                	player.loadHandler.post(player.hideControlsTask);
                	player.elapsedCount = player.elapsedCount + 1;
                }
                player.pageLimit = player.pageLimit + 1;
                player.loadHandler.post(player.hideBarTask);
                numdwl++;
            }
            
        
            // PDF mode
            if ((player.downloadMode ==1) && (!player.downloadFailed) && (!player.chromeLocked) && (Player.book != null)) {
                // In PDF mode (downloadMode 1) this pass fetches nothing. It only walks the pages,
                // advancing pageCursor, elapsedCount and pageLimit as the page stage does.
                player.pageCursor = 0;
                player.loadHandler.post(player.hideControlsTask);
                
                Log.d("eDitionPlayer.Player", "Download: pdf");
                numdwl = 1;
                while ((!player.downloadFailed) && (!player.chromeLocked) && (Player.allowDownload) && (numdwl <= player.pageCount2)) {
                    Player.collectGarbage();
                    player.pageCursor = numdwl;
                    if (!player.chromeLocked) {
                    	player.loadHandler.post(player.hideControlsTask);
                    	player.elapsedCount = player.elapsedCount + 1;
                    }
                    player.pageLimit = player.pageLimit + 1;
                    player.loadHandler.post(player.hideBarTask);
                    numdwl++;
                }
            }
            
            
            // HD mode
            if ((player.downloadMode ==2) && (!player.downloadFailed) && (!player.chromeLocked) && (Player.book != null)) {
                
                // In HD mode (downloadMode 2) each page is fetched again through
                // buildHdRequestUrl, with the same 1-based numbering and pause rule as the page
                // stage, but pageDownloaded is not set.
                player.pageCursor = 0;
                player.loadHandler.post(player.hideControlsTask);
                Player.collectGarbage();
                
                Log.d("eDitionPlayer.Player", "Download: HD");
                numdwl = 1;
                while ((!player.downloadFailed) && (!player.chromeLocked) && (Player.allowDownload) && (numdwl <= player.pageCount2)) {
                    Player.collectGarbage();
                    ResourceCache.downloadHDPageForThread(Player.buildHdRequestUrl(player.baseUrl, player.pageNames[numdwl - 1], player.authToken, player.editionName), 
                            Player.editionId, numdwl, player.downloadState);
                    Player.collectGarbage();
                    Player.sleepUntilStopped(player.isFlipping ? 0L : 100L);
                    player.pageCursor = numdwl;
                    if (!player.chromeLocked) {
                    	player.loadHandler.post(player.hideControlsTask);
                    	player.elapsedCount = player.elapsedCount + 1;
                    }
                    player.pageLimit = player.pageLimit + 1;
                    player.loadHandler.post(player.hideBarTask);
                    numdwl++;
                }
            }
            
            
            // download gallery images (single images)
            if ((!player.downloadFailed) && (!player.chromeLocked) && (Player.book != null)) {
                // Gallery photos: unlike the gallery XML stage, null cells, gallery arrays,
                // galleries, overlays and item arrays are skipped. Each overlay item fetches
                // image, thumb and bigImage with codes 2, 1 and 3, counting three files.
                // pageDrawn[n] is set once a cell is done, even if it had nothing to fetch.
                player.pageCursor = 0;
                player.loadHandler.post(player.hideControlsTask);
                
                Log.d("eDitionPlayer.Player", "Download: image gallery");

                numdwl = 0;
                while ((!player.downloadFailed) && (!player.chromeLocked) && (Player.allowDownload) && (numdwl < player.pageCount2)) {
                    int numdwl2;
                    if ((Player.book.cells[numdwl] != null) && (Player.book.cells[numdwl].galleries != null)) {
                        numdwl2 = Player.book.cells[numdwl].galleries.length;
                        int numdwl3 = 0;
                        while ((!player.chromeLocked) && (numdwl3 < numdwl2)) {
                            if ((Player.book.cells[numdwl].galleries[numdwl3] != null) && (Player.book.cells[numdwl].galleries[numdwl3].overlay != null) && (Player.book.cells[numdwl].galleries[numdwl3].overlay.items != null)) {
                                final int numdwl7 = Player.book.cells[numdwl].galleries[numdwl3].overlay.items.length;
                                
                                for (int numdwl8 = 0; (!player.downloadFailed) && (!player.chromeLocked) && (numdwl8 < numdwl7); numdwl8++) {
                                    ResourceCache.downloadPhotoGallery(
                                            Player.book.cells[numdwl].galleries[numdwl3].overlay.items[numdwl8].image, 
                                            Player.editionId, Player.book.cells[numdwl].galleries[numdwl3].id, 
                                                numdwl8,  2, false, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;                                    
                                    ResourceCache.downloadPhotoGallery(
                                            Player.book.cells[numdwl].galleries[numdwl3].overlay.items[numdwl8].thumb, 
                                            Player.editionId, Player.book.cells[numdwl].galleries[numdwl3].id, 
                                                numdwl8, 1, false, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;
                                    ResourceCache.downloadPhotoGallery(
                                            Player.book.cells[numdwl].galleries[numdwl3].overlay.items[numdwl8].bigImage, 
                                            Player.editionId, Player.book.cells[numdwl].galleries[numdwl3].id, 
                                                numdwl8, 3, false, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;
                                }
                            }
                            numdwl3++;
                        }
                    }
                    player.pageDrawn[numdwl] = true;
                    // pageCursor becomes the 1-based number of the cell just finished, e.g. 1
                    // after cell 0.
                    player.pageCursor = (numdwl + 1);
                    if (!player.chromeLocked)
                    	player.loadHandler.post(player.hideControlsTask);
                    numdwl++;
                }
            }
            // This marker is added even when the stage was skipped, so pageLimit gains the same
            // amount either way; the same holds after the next two stages.
            player.pageLimit = (player.pageLimit + 1);
            player.loadHandler.post(player.hideBarTask);
            
            
            //download gallery (swipe view images)
            if ((!player.downloadFailed) && (!player.chromeLocked) && (Player.book != null)) {
                // Swipe gallery: repeats the image, thumb and bigImage downloads for every overlay
                // item with the same arguments, and sets pageDrawn and pageCursor the same way.
                // Its item loop checks only chromeLocked, so a failure takes effect at the next
                // gallery.
                player.pageCursor = 0;
                player.loadHandler.post(player.hideControlsTask);
                Log.d("eDitionPlayer.Player", "Download: swipe gallery");

                numdwl = 0;
                while ((!player.downloadFailed) && (!player.chromeLocked) && (Player.allowDownload) && (numdwl < player.pageCount2)) {
                    if ((Player.book.cells[numdwl] != null) && (Player.book.cells[numdwl].galleries != null)) {
                        int numdwl2 = Player.book.cells[numdwl].galleries.length;
                        for (int numdwl3 = 0; (player.downloadFailed == false) && (player.chromeLocked == false) && (numdwl3 < numdwl2); numdwl3++) {
                            if ((Player.book.cells[numdwl].galleries[numdwl3] != null) && (Player.book.cells[numdwl].galleries[numdwl3].overlay != null) && (Player.book.cells[numdwl].galleries[numdwl3].overlay.items != null)) {
                                final int mastThumbCount = Player.book.cells[numdwl].galleries[numdwl3].overlay.items.length;
                                
                                for (int numdwl8 = 0; (!player.chromeLocked) && (numdwl8 < mastThumbCount); numdwl8++) {
                                    ResourceCache.downloadPhotoGallery(
                                            Player.book.cells[numdwl].galleries[numdwl3].overlay.items[numdwl8].image, 
                                            Player.editionId, Player.book.cells[numdwl].galleries[numdwl3].id, 
                                                numdwl8,  2, false, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;
                                    ResourceCache.downloadPhotoGallery(
                                            Player.book.cells[numdwl].galleries[numdwl3].overlay.items[numdwl8].thumb, 
                                            Player.editionId, Player.book.cells[numdwl].galleries[numdwl3].id, 
                                                numdwl8, 1, false, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;
                                    ResourceCache.downloadPhotoGallery(
                                            Player.book.cells[numdwl].galleries[numdwl3].overlay.items[numdwl8].bigImage, 
                                            Player.editionId, Player.book.cells[numdwl].galleries[numdwl3].id, 
                                                numdwl8, 3, false, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;
                                }
                            }
                        }
                    }
                    player.pageDrawn[numdwl] = true;
                    player.pageCursor = (numdwl + 1);
                    if (!player.chromeLocked)
                        player.loadHandler.post(player.hideControlsTask);
                    numdwl++;
                }
            }
            player.pageLimit = (player.pageLimit + 1);
            player.loadHandler.post(player.hideBarTask);
            
            
            // download pictures
            if ((!player.downloadFailed) && (!player.chromeLocked) && (Player.book != null)) {
                // Pictures: only positions where hasPictureAt is true are fetched, each adding to
                // elapsedCount and pageLimit. The cell loop is bounded only by pageCount2, so
                // after a failure or lock it still walks every remaining cell, without downloads,
                // setting Player.pageLoadedFlags.
                player.pageCursor = 0;
                player.loadHandler.post(player.hideControlsTask);
                Log.d("eDitionPlayer.Player", "Download: pictures");

                numdwl = 0;
                while (numdwl < player.pageCount2) {
                    int numdwlpictures = 0;
                    if (!Player.book.cells[numdwl].hasNoPictures())
                        while ((player.downloadFailed == false) && (player.chromeLocked == false) && (numdwlpictures < Player.book.cells[numdwl].images.length)) {
                            if (Player.book.cells[numdwl].hasPictureAt(numdwlpictures)) {
                                ResourceCache.downloadPictureResource(
                                        Player.book.cells[numdwl].images[numdwlpictures].url, 
                                        Player.editionId, Player.book.cells[numdwl].images[numdwlpictures].id, 
                                            false, player.downloadState);
                                player.elapsedCount = player.elapsedCount + 1;
                                player.pageLimit = player.pageLimit + 1;
                                player.loadHandler.post(player.hideBarTask);
                            }
                            numdwlpictures++;
                        }
                    
                    Player.pageLoadedFlags[numdwl] = true;
                    player.pageCursor = (numdwl + 1);
                    if (!player.chromeLocked)
                        player.loadHandler.post(player.hideControlsTask);
                    numdwl++;
                }
            }
            
            
            
            if ((!player.downloadFailed) && (!player.chromeLocked) && (Player.book != null)) {
                player.pageCursor = 0;
                player.loadHandler.post(player.hideControlsTask);
                // Text boxes: each text box URL is stored as a "textbox" resource under its id. As
                // in the picture stage, the cell loop runs to pageCount2 regardless of failure and
                // then only advances pageCursor.
                Log.d("eDitionPlayer.Player", "Download: textBox");

                numdwl = 0;
                while (numdwl < player.pageCount2) {
                    int textBoxCount = 0;
                    if (!Player.book.cells[numdwl].hasNoTextBoxes()) {
                        while ((player.downloadFailed == false) && (player.chromeLocked == false) && (textBoxCount < Player.book.cells[numdwl].textBoxes.length)) {
                            ResourceCache.downloadOtherResource(Player.book.cells[numdwl].textBoxes[textBoxCount].url, Player.editionId, Player.book.cells[numdwl].textBoxes[textBoxCount].id, "textbox", player.audioTrack, true, player.downloadState);
                            player.elapsedCount = player.elapsedCount + 1;
                            textBoxCount++;
                        }
                    }
                    player.pageCursor = (numdwl + 1);
                    if (!player.chromeLocked)
                        player.loadHandler.post(player.hideControlsTask);
                    numdwl++;
                }
            }
            player.pageLimit = player.pageLimit + 1;
            player.loadHandler.post(player.hideBarTask);

            
            
            // A second marker follows the text box marker, so this point adds two to pageLimit in
            // total.
            player.pageLimit = player.pageLimit + 1;
            player.loadHandler.post(player.hideBarTask);

            if (!player.downloadFailed) {
                // Memory is freed whenever nothing has failed, even if chromeLocked then skips the
                // video loop.
                Player.collectGarbage();
                // Videos: each video's mp4 goes through downloadLargeFile, and its videoImage,
                // when set, through downloadOtherResource under the same id. Each video adds 16 to
                // pageLimit whether or not it has an image.
                if ((!player.chromeLocked) && (Player.book != null)) {
                    player.pageCursor = 0;
                    Log.d("eDitionPlayer.Player", "Download: video");
                    player.loadHandler.post(player.hideControlsTask);
                    numdwl = 0;
                    while (numdwl < player.pageCount2) {
                        int numdwl3 = 0;
                        if (!Player.book.cells[numdwl].hasNoVideos()) {
                            while ((player.downloadFailed == false) && (player.chromeLocked == false) && (numdwl3 < Player.book.cells[numdwl].videos.length)) {
                                ResourceCache.downloadLargeFile(
                                        Player.book.cells[numdwl].videos[numdwl3].mp4, Player.editionId, 
                                        Player.book.cells[numdwl].videos[numdwl3].id, "video", 
                                            player.audioTrack, player.downloadState);
                                player.elapsedCount = player.elapsedCount + 1;
                                if (Player.book.cells[numdwl].videos[numdwl3].videoImage != null) {
                                    ResourceCache.downloadOtherResource(
                                            Player.book.cells[numdwl].videos[numdwl3].videoImage, Player.editionId, 
                                            Player.book.cells[numdwl].videos[numdwl3].id, "video", player.audioTrack, 
                                                true, player.downloadState);
                                    player.elapsedCount = player.elapsedCount + 1;
                                }
                                player.pageLimit = player.pageLimit + 16;
                                player.loadHandler.post(player.hideBarTask);
                                numdwl3++;
                            }
                        }
                        player.pageCursor = (numdwl + 1);
                        if (!player.chromeLocked)
                            player.loadHandler.post(player.hideControlsTask);
                        numdwl++;
                    }
                }
            }
            // hideBarTask is posted here even when the video stage was skipped, but no stage
            // marker is added to pageLimit after videos or after audio.
            player.loadHandler.post(player.hideBarTask);

            // Audio follows the video pattern: memory is collected first whenever nothing has
            // failed, then each track is one downloadLargeFile call adding 4 to pageLimit.
            if (!player.downloadFailed) {
                Player.collectGarbage();
                if ((!player.chromeLocked) && (Player.book != null)) {
                    player.pageCursor = 0;
                    Log.d("eDitionPlayer.Player", "Download: audio");
                    player.loadHandler.post(player.hideControlsTask);
                    numdwl = 0;
                    while (numdwl < player.pageCount2) {
                        int numdwl3 = 0;
                        if (!Player.book.cells[numdwl].hasNoAudios()) {
                            while ((!player.downloadFailed) && (!player.chromeLocked) && (numdwl3 < Player.book.cells[numdwl].audios.length)) {
                                ResourceCache.downloadLargeFile(
                                        Player.book.cells[numdwl].audios[numdwl3].url, 
                                        Player.editionId, 
                                        Player.book.cells[numdwl].audios[numdwl3].id, 
                                        "audio", player.audioTrack, player.downloadState);
                                player.elapsedCount = player.elapsedCount + 1;
                                player.pageLimit = player.pageLimit + 4;
                                player.loadHandler.post(player.hideBarTask);
                                numdwl3++;
                            }
                        }
                        player.pageCursor = (numdwl + 1);
                        if (!player.chromeLocked)
                            player.loadHandler.post(player.hideControlsTask);
                        numdwl++;
                    }
                }
            }
            player.loadHandler.post(player.hideBarTask);
            
            // Text feed: a single request for this edition, not gated on Player.book. Since %
            // keeps the sign of nextInt(), rnd ranges from -63999999 to 63999999 and differs on
            // each run. The result is stored as a "raw" resource with id 0, then pageCursor is set
            // to 1 and pageLimit gains two.
            if ((!player.downloadFailed) && (!player.chromeLocked)) {
                player.pageCursor = 0;
                Log.d("eDitionPlayer.Player", "Download: text");
                player.loadHandler.post(player.hideControlsTask);
                StringBuilder url = new StringBuilder();
                url.append("http://public.publisher.example/requests/s_xml_ipad.asp?rnd=");
                final Random rand = new Random();
                url.append(rand.nextInt() % 64000000);
                url.append("&eid=");
                url.append(Player.editionId);
                ResourceCache.downloadOtherResource(url.toString(), Player.editionId, 0, "raw", player.audioTrack, true, player.downloadState);
                player.elapsedCount = player.elapsedCount + 1;
                player.pageLimit = player.pageLimit + 1;
                player.loadHandler.post(player.hideBarTask);
                player.pageCursor = 1;
                if (!player.chromeLocked)
                    player.loadHandler.post(player.hideControlsTask);
                player.pageLimit = player.pageLimit + 1;
            }
            player.loadHandler.post(player.hideBarTask);
            
            // The state is saved whenever nothing failed, including when chromeLocked stopped
            // stages early.
            if (!player.downloadFailed) {
                player.saveDownloadState(player.audioTrack);
            }
            // f1 is the elapsed time in seconds since downloadStartTime, f2 the total in MB of
            // 1048576 bytes, and f3 the rate in Mbit/s. E.g. 52428800 bytes over 20 s logs 50.00
            // MB and 20.00 Mbps.
            final float f1 = ((float)(SystemClock.uptimeMillis() - player.downloadStartTime)) / 1000;
            final float f2 = player.downloadState.value / (1024*1024.0F);
            final float f3 = ((float)player.downloadState.value * 8) / (1024*1024.0F) / f1;
            Log.d("eDitionPlayer.Player", new StringBuilder("Download request completed. Total: ").append(String.format("%.2f", new Object[] { Float.valueOf(f2) })).append(" MB. Speed: ").append(String.format("%.2f", new Object[] { Float.valueOf(f3) })).append(" Mbps.").toString());
            Player.collectGarbage();
            Player.collectGarbage();
        } catch (Exception e) {
            Log.e("eDitionPlayer.Player", "downloadPublication: " + e.getMessage());
        }
        // These finishing steps run after success, an early stop or an exception. downloading is
        // cleared last, after the UI tasks are queued; ProgressPollerTask's loop ends at its next
        // check.
        Player.playNotificationSound(player);
        player.loadHandler.post(new HideLoadingTask(this));
        player.loadHandler.post(new RefreshViewTask(this));
        player.downloading = false;
    }
}

/*
 * Downloads the entries of the front end's publication index in index order and stops between
 * entries once frontEnd.canceled is set. The downloader fetches an entry of kind 2 in one call.
 * Any other entry is fetched piece by piece: optional login, its XML, parsing by
 * frontEnd.parseEntry into a Layout, a SkinSpec and page names, then gallery XML, pages, HD pages,
 * gallery images, pictures, text boxes, link icons, videos, audios and text. Progress is shared
 * through FrontEnd's counters, its canceled and online flags and the progress listener's byte
 * total. A run ends by logging totals, calling onDownloadDone, posting DownloadFinishedTask and
 * clearing downloading.
 */
package com.quavaren.player.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.quavaren.player.download.InfinityDownloader;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.ItemInfo;
import com.quavaren.player.model.Layout;
import com.quavaren.player.model.SkinSpec;
import com.quavaren.player.util.Common;

import java.io.File;
import java.util.Random;

final class DownloadTask implements Runnable {

    /**
     * Holds the shared state: the counters, the flags, the index and the handler that takes the UI
     * updates.
     */
    final FrontEnd frontEnd;
    /**
     * Used only for entries of kind 2, after run gives it frontEnd.downloadListener.
     */
    private final InfinityDownloader downloader;
    /**
     * When true, entries already flagged downloaded are passed over with no counter changes. When
     * false, every entry is fetched again.
     */
    private final boolean skipDownloaded;

    DownloadTask(FrontEnd frontEnd, InfinityDownloader downloader, boolean skipDownloaded) {
        this.frontEnd = frontEnd;
        this.downloader = downloader;
        this.skipDownloaded = skipDownloaded;
    }

    @Override
    public final void run() {
        // The memory class, in megabytes, sets two tiers. Below 72, smallScreen is set, which
        // drops the 100 ms pause after each page and is passed to parseEntry.
        ActivityManager actManager = (ActivityManager) frontEnd.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean smallScreen = false;
        // devices reporting a small heap class are treated as low-end
        if (actManager.getMemoryClass() < 72) {
            smallScreen = true;
        }
        // This static flag affects all later ResourceCache work and is true only below 64. For
        // example, a class of 64 gives smallScreen true and useLowMemory false, and a class of 48
        // gives both true.
        ResourceCache.useLowMemory = (actManager.getMemoryClass() < 64);

        // The listener is set before the loop so that callbacks raised during kind 2 downloads
        // reach the front end.
        downloader.setListener(frontEnd.downloadListener);
        // Cancellation is checked here once per entry and again inside each resource loop. Once it
        // is seen at this level, the else branch ends the whole loop.
        for (int c = 0; c < frontEnd.publicationIndex.entries.length; c++) {
            if (!frontEnd.canceled) {
                if (!skipDownloaded || !frontEnd.publicationIndex.entries[c].downloaded) {
                    int id = frontEnd.publicationIndex.entries[c].id;
                    // The entry's status is carried as the resource type into ResourceCache calls
                    // and into onPageDownloaded.
                    int type = frontEnd.publicationIndex.entries[c].status;

                    // downloadedCount counts attempts started and is logged against totalCount.
                    // completedCount and failedCount are raised separately further on.
                    frontEnd.downloadedCount++;
                    Log.i("eDitionPlayer.Player", "Downloading " + frontEnd.downloadedCount + " of "
                            + frontEnd.totalCount);

                    if (frontEnd.publicationIndex.entries[c].kind == 2) {
                        // entries of kind 2 are fetched by the downloader as a whole
                        if (downloader.download(id, frontEnd.publicationIndex.entries[c].url, frontEnd.progressListener) != 0) {
                            // A nonzero result counts as a failure and skips storing the version.
                            // The entry is still counted as completed below.
                            frontEnd.failedCount++;
                        } else {
                            // The copy is marked as Infinity marks its own download, so the library counts it.
                            frontEnd.getSharedPreferences("Downloaded", Context.MODE_PRIVATE).edit()
                                    .putInt(Integer.toString(id), frontEnd.publicationIndex.entries[c].version).commit();
                        }

                        // Success and failure both reach this point, so each attempted kind 2
                        // entry raises completedCount once, posts a progress update and notifies
                        // pageListener.
                        frontEnd.completedCount++;
                        frontEnd.handler.post(frontEnd.progressUpdater);
                        frontEnd.pageListener.onPageDownloaded(id, type);
                    } else {
                        // Each entry gets a fresh ItemInfo, Layout, SkinSpec and name array sized
                        // to its pageCount, and parseEntry fills them in later.
                        ItemInfo item = new ItemInfo();
                        int pageCount = frontEnd.publicationIndex.entries[c].pageCount;
                        String name = frontEnd.publicationIndex.entries[c].edition;
                        String key = frontEnd.publicationIndex.entries[c].project;

                        Log.i("eDitionPlayer.Player", "Downloading #" + id + " " + name + " ...");

                        Layout layout = new Layout(pageCount);
                        SkinSpec skinSpec = new SkinSpec(pageCount);
                        String[] pageNames = new String[pageCount];
                        // Login runs only for an entry that has a loginUrl, is not bundled, and
                        // only while the front end is online. Before authenticating, the XML file
                        // at the entry's getXmlPath location is deleted.
                        if (frontEnd.publicationIndex.entries[c].loginUrl != null && !frontEnd.publicationIndex.entries[c].bundled
                        		&& frontEnd.online) {
                            String filename = FrontEnd.getXmlPath(frontEnd.publicationIndex.entries[c].id);
                            (new File(filename)).delete();

                            // loginSiteList.urls and loginSiteList.entries run in parallel, so the
                            // index found in one is used in the other. If the URL is not found or
                            // the site's url is null, no authentication happens and the download
                            // goes ahead.
                            final int entryIndex = frontEnd.loginSiteList.urls
                                    .indexOf(frontEnd.publicationIndex.entries[c].loginUrl);
                            if (entryIndex != -1 && frontEnd.loginSiteList.entries.get(entryIndex).url != null) {
                                int result = FrontEnd.authenticateEntry(frontEnd, c, null, null,
                                        frontEnd.loginSiteList.entries.get(entryIndex).url);
                                // A nonzero authentication result counts the entry as completed
                                // and failed. It is then skipped without a progress post or an
                                // onPageDownloaded call.
                                if (result != 0) {
                                    Log.d("eDitionPlayer.Player", "#" + id + " authResult=" + result);

                                    frontEnd.completedCount++;
                                    frontEnd.failedCount++;

                                    // skip this download attempt altogether
                                    continue;
                                }
                            }
                        }

                        // purchaseData is appended as a receipt query parameter. The delimiter is
                        // "?" when the URL has no query yet and "&" otherwise. For example, with
                        // id 42, "x.asp" becomes "x.asp?…=DATA_gpeid42_", and "x.asp?a=1" gets
                        // "&…" instead.
                        if (frontEnd.publicationIndex.entries[c].purchaseData != null) {
                            String paramDelimiter = "&";
                            if (!frontEnd.publicationIndex.entries[c].url.contains("?"))
                                paramDelimiter = "?";

                            final StringBuilder urlBuilder = new StringBuilder(frontEnd.publicationIndex.entries[c].url);
                            urlBuilder.append(paramDelimiter).append("googleplay_receipt=")
                                    .append(frontEnd.publicationIndex.entries[c].purchaseData)
                                    .append("_gpeid").append(Integer.toString(frontEnd.publicationIndex.entries[c].id))
                                    .append("_");
                            // The extended URL is written back into the index entry, and the same
                            // URL then goes to parseEntry.
                            frontEnd.publicationIndex.entries[c].url = urlBuilder.toString();
                        }

                        String url = frontEnd.publicationIndex.entries[c].url;

                        Log.i("eDitionPlayer.Player", "Downloading #" + id + " XML");

                        // The XML is saved under external storage, ResourceCache.ROOT and the
                        // entry id, with the file name given by the MD5 hex of a fixed name. The
                        // relative entry URL is appended to a fixed host prefix.
                        String xmlFilePath = Environment.getExternalStorageDirectory()
                                + ResourceCache.ROOT + id + "/" + Common.md5Hex("data.dump");
                        ResourceCache.downloadFromUrl("http://media.content-host.example/" + url,
                                xmlFilePath, frontEnd.progressListener);

                        // progressCount counts requests issued, whatever their outcome, and is
                        // raised once after each download call.
                        frontEnd.progressCount++;

                        String basePath;
                        String galleriesUrl;

                        try {
                            Log.i("eDitionPlayer.Player", "Parsing #" + id + " XML");

                            // paths is an out parameter: parseEntry puts the base path used for
                            // pages and link icons in slot 0 and the gallery base URL in slot 1.
                            String[] paths = new String[2];
                            int result = frontEnd.parseEntry(id, url, name, key, skinSpec, paths,
                                    layout, pageNames, item, smallScreen);
                            // A nonzero parse result and a thrown exception are handled the same
                            // way: the entry counts as completed and failed and is skipped before
                            // any resource download.
                            if (result != 0) {
                                Log.d("eDitionPlayer.Player", "#" + id + " parseResult=" + result);

                                frontEnd.completedCount++;
                                frontEnd.failedCount++;

                                // skip this download attempt altogether
                                continue;
                            }

                            basePath = paths[0];
                            galleriesUrl = paths[1];
                        } catch (Exception e) {
                            frontEnd.completedCount++;
                            frontEnd.failedCount++;

                            Log.e("eDitionPlayer.Player", "#" + id + " ParseXML.Error=" + e.getMessage());

                            // skip this download attempt altogether
                            continue;
                        }

                        Log.i("eDitionPlayer.Player", "Downloading #" + id + " Galleries XML");

                        // Gallery XML is fetched only while the front end is online and not
                        // canceled. Each gallery file is stored under PhotoGallery as the MD5 hex
                        // of the gallery id plus ".dump".
                        for (int q = 0; !frontEnd.canceled && frontEnd.online && q < pageCount; q++) {
                            if (!layout.cells[q].hasNoGalleries()) {
                                for (int r = 0; !frontEnd.canceled
                                        && r < layout.cells[q].galleries.length; r++) {
                                    String gUrl = galleriesUrl
                                            + layout.cells[q].galleries[r].xmlPath;
                                    String destPath = Environment.getExternalStorageDirectory()
                                            + ResourceCache.ROOT + id + "/PhotoGallery/"
                                            + Common.md5Hex(layout.cells[q].galleries[r].id
                                                    + ".dump");
                                    ResourceCache.downloadFromUrl(gUrl, destPath,
                                            frontEnd.progressListener);

                                    frontEnd.progressCount++;
                                }
                            }
                        }

                        Log.i("eDitionPlayer.Player", "Downloading #" + id + " Pages");

                        // Page numbers run from 1 to pageCount while pageNames is zero-based, so
                        // for a pageCount of 3, pages 1, 2 and 3 use pageNames[0], [1] and [2].
                        // After each page, throttle runs and then the thread sleeps 100 ms unless
                        // smallScreen is set.
                        for (int f = 1; !frontEnd.canceled && frontEnd.online && f <= pageCount; f++) {
                            ResourceCache.downloadPageForThread(
                                    Player.buildRequestUrl(basePath, pageNames[f - 1], key, name),
                                    id, f, false, frontEnd.progressListener);

                            FrontEnd.throttle();
                            SystemClock.sleep(smallScreen ? 0 : 100);

                            frontEnd.progressCount++;
                        }

                        // Each later block checks canceled again, so a cancel stops the work
                        // before the next kind of resource. The online flag is checked only by the
                        // gallery XML, page, HD page and gallery image loops.
                        if (!frontEnd.canceled) {
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " HD");

                            // HD pages call throttle both before and after each fetch, with the
                            // same optional 100 ms pause as normal pages.
                            for (int f = 1; !frontEnd.canceled && frontEnd.online && f <= pageCount; f++) {
                                FrontEnd.throttle();
                                ResourceCache.downloadHDPageForThread(
                                        Player.buildRequestUrl(basePath, pageNames[f - 1], key, name),
                                        id, f, frontEnd.progressListener);

                                FrontEnd.throttle();
                                SystemClock.sleep(smallScreen ? 0 : 100);

                                frontEnd.progressCount++;
                            }
                        }

                        if (!frontEnd.canceled) {
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Image Galleries");

                            // Unlike the gallery XML loop, this loop skips null cells, galleries,
                            // overlays and item arrays. Each overlay item makes three requests,
                            // with size codes 2, 1 and 3 for image, thumb and bigImage, so it adds
                            // 3 to progressCount.
                            for (int q = 0; !frontEnd.canceled && frontEnd.online && q < pageCount; q++) {
                                if (layout.cells[q] != null && layout.cells[q].galleries != null) {
                                    int k = layout.cells[q].galleries.length;

                                    for (int r = 0; !frontEnd.canceled && r < k; r++) {
                                        if (layout.cells[q].galleries[r] != null && layout.cells[q].galleries[r].overlay != null
                                                && layout.cells[q].galleries[r].overlay.items != null) {

                                            int s = layout.cells[q].galleries[r].overlay.items.length;

                                            for (int t = 0; !frontEnd.canceled && t < s; t++) {
                                                ResourceCache.downloadPhotoGallery(
                                                        layout.cells[q].galleries[r].overlay.items[t].image,
                                                        id, layout.cells[q].galleries[r].id, t,
                                                        2, false,
                                                        frontEnd.progressListener);
                                                frontEnd.progressCount++;

                                                ResourceCache.downloadPhotoGallery(
                                                        layout.cells[q].galleries[r].overlay.items[t].thumb,
                                                        id,
                                                        layout.cells[q].galleries[r].id, t,
                                                        1, false,
                                                        frontEnd.progressListener);
                                                frontEnd.progressCount++;

                                                ResourceCache.downloadPhotoGallery(
                                                        layout.cells[q].galleries[r].overlay.items[t].bigImage,
                                                        id,
                                                        layout.cells[q].galleries[r].id, t,
                                                        3, false,
                                                        frontEnd.progressListener);
                                                frontEnd.progressCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!frontEnd.canceled) {
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Pictures");

                            // The outer page loop does not check canceled, but the inner loop
                            // does. hasPictureAt filters the slots, and only the fetched pictures
                            // raise progressCount.
                            for (int q = 0; q < pageCount; q++) {
                                if (!layout.cells[q].hasNoPictures()) {
                                    for (int r = 0; !frontEnd.canceled && r < layout.cells[q].images.length; r++) {
                                        if (layout.cells[q].hasPictureAt(r)) {
                                            ResourceCache.downloadPictureResource(
                                                    layout.cells[q].images[r].url, id,
                                                    layout.cells[q].images[r].id, false,
                                                    frontEnd.progressListener);

                                            frontEnd.progressCount++;
                                        }
                                    }
                                }
                            }
                        }

                        if (!frontEnd.canceled) {
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Text Boxes");

                            // Text boxes are stored with the kind "textbox", their own id and the
                            // entry's resource type.
                            for (int q = 0; q < pageCount; q++) {
                                if (!layout.cells[q].hasNoTextBoxes()) {
                                    for (int r = 0; !frontEnd.canceled && r < layout.cells[q].textBoxes.length; r++) {
                                        ResourceCache.downloadOtherResource(
                                                layout.cells[q].textBoxes[r].url, id,
                                                layout.cells[q].textBoxes[r].id,
                                                "textbox", type, true,
                                                frontEnd.progressListener);

                                        frontEnd.progressCount++;
                                    }
                                }
                            }
                        }

                        if (!frontEnd.canceled) {
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Links");

                            // links, shapeLinks and polyLinks are handled alike: an icon is
                            // fetched only when its owner's icon style is visible and has a URL.
                            // The URL is basePath plus the icon URL, and the link's selected value
                            // is passed as the resource id.
                            for (int q = 0; !frontEnd.canceled && q < pageCount; q++) {
                                if (skinSpec.entries[q] != null) {
                                    if (skinSpec.entries[q].links != null) {
                                        for (int r = 0; !frontEnd.canceled && r < skinSpec.entries[q].links.length; r++) {
                                            if (skinSpec.entries[q].links[r].owner.iconStyle.visible
                                                    && skinSpec.entries[q].links[r].owner.iconStyle.url != null) {
                                                ResourceCache.downloadOtherResource(
                                                        basePath
                                                                + skinSpec.entries[q].links[r].owner.iconStyle.url,
                                                        id, skinSpec.entries[q].links[r].selected,
                                                        "link", type, true,
                                                        frontEnd.progressListener);

                                                frontEnd.progressCount++;
                                            }
                                        }
                                    }
                                    if (skinSpec.entries[q].shapeLinks != null) {
                                        for (int r = 0; !frontEnd.canceled && r < skinSpec.entries[q].shapeLinks.length; r++) {
                                            if (skinSpec.entries[q].shapeLinks[r].owner.iconStyle.visible
                                                    && skinSpec.entries[q].shapeLinks[r].owner.iconStyle.url != null) {
                                                ResourceCache.downloadOtherResource(
                                                        basePath
                                                                + skinSpec.entries[q].shapeLinks[r].owner.iconStyle.url,
                                                        id, skinSpec.entries[q].shapeLinks[r].selected,
                                                        "link", type, true,
                                                        frontEnd.progressListener);

                                                frontEnd.progressCount++;
                                            }
                                        }
                                    }
                                    if (skinSpec.entries[q].polyLinks != null) {
                                        for (int r = 0; !frontEnd.canceled && r < skinSpec.entries[q].polyLinks.length; r++) {
                                            if (skinSpec.entries[q].polyLinks[r].owner.iconStyle.visible
                                                    && skinSpec.entries[q].polyLinks[r].owner.iconStyle.url != null) {
                                                ResourceCache.downloadOtherResource(
                                                        basePath
                                                                + skinSpec.entries[q].polyLinks[r].owner.iconStyle.url,
                                                        id, skinSpec.entries[q].polyLinks[r].selected,
                                                        "link", type, true,
                                                        frontEnd.progressListener);

                                                frontEnd.progressCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!frontEnd.canceled) {
                            Player.isZoomEnabled();
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Videos");

                            // Each video's mp4 goes through downloadLargeFile, and its optional
                            // preview image is stored under the same video id, so a video with an
                            // image adds 2 to progressCount.
                            for (int q = 0; q < pageCount; q++) {
                                if (!layout.cells[q].hasNoVideos()) {
                                    for (int r = 0; !frontEnd.canceled && r < layout.cells[q].videos.length; r++) {
                                        ResourceCache.downloadLargeFile(
                                                layout.cells[q].videos[r].mp4, id,
                                                layout.cells[q].videos[r].id, "video",
                                                type, frontEnd.progressListener);
                                        frontEnd.progressCount++;

                                        if (layout.cells[q].videos[r].videoImage != null) {
                                            ResourceCache.downloadOtherResource(
                                                    layout.cells[q].videos[r].videoImage, id,
                                                    layout.cells[q].videos[r].id,
                                                    "video", type, true,
                                                    frontEnd.progressListener);
                                            frontEnd.progressCount++;
                                        }
                                    }
                                }
                            }
                        }

                        if (!frontEnd.canceled) {
                            Player.isPagingEnabled();
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Audios");

                            // Audio files also go through downloadLargeFile and are stored with
                            // the kind "audio" under each audio's id.
                            for (int q = 0; q < pageCount; q++) {
                                if (!layout.cells[q].hasNoAudios()) {
                                    for (int r = 0; !frontEnd.canceled && r < layout.cells[q].audios.length; r++) {
                                        ResourceCache.downloadLargeFile(
                                                layout.cells[q].audios[r].url, id,
                                                layout.cells[q].audios[r].id, "audio",
                                                type, frontEnd.progressListener);
                                        frontEnd.progressCount++;
                                    }
                                }
                            }
                        }

                        if (!frontEnd.canceled) {
                            Log.i("eDitionPlayer.Player", "Downloading #" + id + " Text");
                            // The text request carries a random rnd value and the entry id. Its
                            // result is stored as resource 0 of kind "raw".
                            String textUrl = "http://media.content-host.example/requests/s_xml_ipad.asp?rnd="
                                    + (new Random().nextInt() % 64000000)
                                    + "&eid=" + id;
                            ResourceCache.downloadOtherResource(textUrl, id, 0,
                                    "raw", type, true,
                                    frontEnd.progressListener);
                            frontEnd.progressCount++;
                        }

                        // This point is reached even when canceled was set partway through the
                        // entry, so a partly fetched entry still counts as completed and still
                        // triggers onPageDownloaded.
                        frontEnd.completedCount++;
                        frontEnd.handler.post(frontEnd.progressUpdater);
                        frontEnd.pageListener.onPageDownloaded(id, type);
                    }
                }
            } else {
                // Leaving the loop here leaves the remaining entries untouched, but the summary
                // and finishing steps below still run.
                Log.w("eDitionPlayer.Player", "Download canceled by the user.");

                break;
            }
        }

        // Elapsed seconds since frontEnd.startTime. The size is bytes divided by 1,048,576, and
        // the speed is megabits per second. For example, 10,485,760 bytes over 20 s logs 10.00 MB
        // and 4.00 Mbps.
        final float elapsed = (SystemClock.uptimeMillis() - frontEnd.startTime) / 1000.f;

        final float totalMb = frontEnd.progressListener.value / (1024 * 1024.0f);
        final float speed = (frontEnd.progressListener.value * 8.0f / (1024 * 1024.0f)) / elapsed;
        Log.d("eDitionPlayer.Player",
                "Download request completed. Total: " + String.format("%.2f", totalMb)
                        + " MB. Speed: " + String.format("%.2f", speed) + " Mbps.");

        if (frontEnd.failedCount > 0)
            Log.d("eDitionPlayer.Player", "Unsuccessfull download tries: " + frontEnd.failedCount);

        // onDownloadDone runs on this thread, while pageListener.onDownloadComplete runs later
        // through the posted DownloadFinishedTask.
        frontEnd.onDownloadDone();

        frontEnd.handler.post(new DownloadFinishedTask(this));

        // downloading is cleared last, and that also ends ProgressPoster's polling loop.
        frontEnd.downloading = false;
    }
}

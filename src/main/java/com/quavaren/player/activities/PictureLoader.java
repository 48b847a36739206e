package com.quavaren.player.activities;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Background job that loads one picture element of a page into its slot in the shared element
 * holder. It claims the element by moving its status from 0 to 1. It then finds the file in the
 * recycled asset source or downloads it, and sets a sample size from the file's bounds. Decoding
 * is done by the player's loadPictureAsync, tried up to four times. The busy flag is reread
 * between steps so a busy player ends the job early. On success the slot's completion counter
 * grows by one; after four failures the whole load is scheduled again through retryPictureLoad.
 */
final class PictureLoader implements Runnable {
    final Player player;
    private final int page;
    private final int slot;
    private final int cacheIndex;
    private final int pictureIndex;

    PictureLoader(Player player, int page, int slot, int cacheIndex, int pictureIndex) {
        this.player = player;
        this.page = page;
        this.slot = slot;
        this.cacheIndex = cacheIndex;
        this.pictureIndex = pictureIndex;
    }

    @Override
    public final void run() {
        // The load is skipped if the player is busy, if the holder or slot has moved to another
        // page, if the element is gone, or if its status is not 0, which it stops being once a run
        // claims it.
        if (player.busy || !Player.elements.isInRange(1 + this.page) || !Player.isPageDisplayed(this.slot, 1 + this.page) || !Player.elements.hasBitmapAt(this.cacheIndex) || Player.elements.bitmaps[this.cacheIndex].status != 0) {
            return;
        }
        int elementId = Player.elements.bitmaps[this.cacheIndex].getId();
        // The element is claimed before the slow download and decode steps.
        Player.elements.bitmaps[this.cacheIndex].status = 1;
        Counter counter = new Counter();
        String path = null;
        boolean fromAssets = false;
        // When recycling, the asset source is tried first; a path it does not contain is dropped
        // so that the download below runs.
        if (this.player.isRecycling) {
            path = ResourceCache.getPagePath(Player.editionId, this.pictureIndex);
            fromAssets = this.player.assetSource.contains(path);
            if (!fromAssets) {
                path = null;
            }
        }
        if (player.busy) return;
        if (!fromAssets) {
            path = ResourceCache.downloadPictureResource(Player.book.cells[this.page].images[elementId].url, Player.editionId, this.pictureIndex, Player.pageLoadedFlags[this.page], counter);
        }
        // The holder may have been reset during the download, so the slot is checked again before
        // use.
        if (player.busy || !Player.elements.hasBitmapAt(this.cacheIndex)) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only a scrollMode of -1 takes its sample size from the file's bounds; any other mode
        // decodes at full size.
        if (Player.elements.bitmaps[this.cacheIndex].scrollMode == -1) {
            // Bounds-only pass, read from the file or from the asset stream, whichever the path
            // came from.
            options.inJustDecodeBounds = true;
            if (player.busy) return;
            if (!fromAssets) {
                BitmapFactory.decodeFile(path, options);
            } else {
                BitmapFactory.decodeStream(this.player.assetSource.getStream(path), null, options);
            }
            float widthScale = (float) options.outWidth / Player.elements.bitmaps[this.cacheIndex].imageWidth;
            float heightScale = (float) options.outHeight / Player.elements.bitmaps[this.cacheIndex].imageHeight;
            // The larger of the two file-to-element ratios drives the sample size.
            float f = Math.max(widthScale, heightScale);
            if (player.busy) return;
            // Below 1.5 the picture is decoded at full size. Otherwise the ratio is rounded and
            // dropped to even, with no one added as the gallery tasks do: 3.6 gives 4, and 3.4
            // rounds to 3 and gives 2.
            if (f < 1.5f) {
                options.inSampleSize = 1;
            } else {
                float val = (float) Math.round(f);
                options.inSampleSize = (int) (val - (val % 2.0f));
            }
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inScaled = false;
        // bpp feeds only the size estimate in the failure log.
        int bpp = Player.getBytesPerPixel(options.inPreferredConfig);
        options.inPreferredConfig = AppConfig.preferredConfig;
        Player.applyLayoutMargins();
        if (player.busy) return;
        // Up to four attempts; the last one with a larger sample size
        boolean loaded = true;
        // A return of 0 counts as a failed attempt. After the first failure the size is logged,
        // markPageLoaded is called, garbage is collected and a 200 ms pause follows. Each later
        // try also waits 200 ms and receives its attempt number, 2 to 4.
        if (this.player.loadPictureAsync(this.cacheIndex, this.page, this.pictureIndex, path, options, 1, fromAssets) == 0) {
            int pid = this.pictureIndex;
            int w = options.outWidth;
            int h = options.outHeight;
            // Estimate example: 1000x800 at sample size 2 and 4 bytes per pixel gives 800000 / 2 *
            // 4 = 1600000.
            int size = (options.outWidth * options.outHeight / options.inSampleSize) * bpp;
            Log.e("eDitionPlayer.Player", "loadPictureAsync#" + pid + " " + w + "x" + h + " size=" + size + Player.freeMemoryLabel());
            Player.markPageLoaded(this.player, this.page);
            Player.collectGarbage();
            Player.sleepUnlessStopped(200);
            if (!player.busy && this.player.loadPictureAsync(this.cacheIndex, this.page, this.pictureIndex, path, options, 2, fromAssets) == 0) {
                Player.collectGarbage();
                Player.sleepUnlessStopped(200);
                if (!player.busy && this.player.loadPictureAsync(this.cacheIndex, this.page, this.pictureIndex, path, options, 3, fromAssets) == 0) {
                    options.inSampleSize = Player.scaleSampleSize(options.inSampleSize);
                    if (!player.busy && this.player.loadPictureAsync(this.cacheIndex, this.page, this.pictureIndex, path, options, 4, fromAssets) == 0) {
                        loaded = false;
                    }
                }
            }
        }
        // After the fourth failure it waits 200 ms and, unless the player is busy, restarts the
        // load for the same slot, page, element and picture.
        if (!loaded) {
            Log.e("eDitionPlayer.Player", "loadPictureAsync#" + this.pictureIndex + " failed. Reloading ...");
            Player.sleepUnlessStopped(200);
            if (!player.busy) {
                Player.retryPictureLoad(this.player, this.slot, this.page, this.cacheIndex, this.pictureIndex);
                return;
            }
            return;
        }
        // Counts one more finished picture for this slot.
        this.player.pageCompletion[this.slot] = this.player.pageCompletion[this.slot] + 1;
    }
}

package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Background task that loads one image of a page's photo gallery and hands it to the gallery view
 * that shows it. doInBackground waits a delay set by the image index, then downloads the file
 * through the resource cache. It reads the file's bounds to choose a sample size and decodes the
 * image. onPostExecute runs on the UI thread and places the bitmap only if the player is idle and
 * the same gallery view is still mounted for that page.
 */
final class GalleryImageTask extends AsyncTask {
    int page;
    int slot;
    int galleryIndex;
    int imageIndex;
    int sampleSize;
    int activeFlag;
    final Player player;

    private GalleryImageTask(Player player) {
        this.player = player;
    }

    GalleryImageTask(Player player, byte b) {
        this(player);
    }

    private Bitmap loadImage(Integer... args) {
        Thread.currentThread().setName("***taskAddImageToPhotoGallery#" + args[2] + '.' + args[3]);
        // The arguments come in a fixed order: slot, page, gallery index, image index, sample size
        // and flag.
        this.slot = args[0];
        this.page = args[1];
        this.galleryIndex = args[2];
        this.imageIndex = args[3];
        this.sampleSize = args[4];
        this.activeFlag = args[5];
        // Starts are staggered by 200 ms per image index, so image 3 waits 600 ms.
        Player.sleepUnlessStopped(((long) this.imageIndex) * 200);
        // Rechecked after the delay. If the player went busy, the holder moved to another spread,
        // or the slot no longer shows this page, nothing is loaded and null is returned.
        if (this.player.busy || !this.player.bitmapLoader.isReady(this.page + 1) || !Player.isPageDisplayed(this.slot, 1 + this.page)) {
            return null;
        }
        // The view's index selects which gallery of the page's data it shows.
        int pageId = this.player.bitmapLoader.bitmaps[this.galleryIndex].getIndex();
        Counter counter = new Counter();
        String downloadPhotoGallery = ResourceCache.downloadPhotoGallery(Player.book.cells[this.page].galleries[pageId].overlay.items[this.imageIndex].image, Player.editionId, Player.book.cells[this.page].galleries[pageId].id, this.imageIndex, 2, this.player.pageDrawn[this.page], counter);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inScaled = false;
        // The first decode reads bounds only, filling outWidth and outHeight without allocating
        // pixels.
        opt.inJustDecodeBounds = true;
        opt.inTempStorage = new byte[16384];
        BitmapFactory.decodeFile(downloadPhotoGallery, opt);
        // Compares the file's size to the gallery's size on each axis and takes the larger ratio.
        float f = Math.max(opt.outWidth / Player.book.cells[this.page].galleries[pageId].width, opt.outHeight / Player.book.cells[this.page].galleries[pageId].height);
        // Below 1.5 the image is decoded at full size. Otherwise the ratio is rounded, made even
        // and increased by one: 3.6 rounds to 4 and gives 5, and 2.4 rounds to 2 and gives 3.
        if (f < 1.5f) {
            opt.inSampleSize = 1;
        } else {
            float rounded = (float) Math.round(f);
            opt.inSampleSize = ((int) (rounded - (rounded % 2.0f))) + 1;
        }
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = AppConfig.preferredConfig;
        // Kept so onPostExecute can pass the sample size actually used to the view.
        this.sampleSize = opt.inSampleSize;
        Bitmap bitmap = null;
        // An Error such as running out of memory is caught here: garbage is collected, the error
        // is logged, and null is returned.
        try {
            bitmap = BitmapFactory.decodeFile(downloadPhotoGallery, opt);
        } catch (Error e) {
            Player.collectGarbage();
            Log.e("eDitionPlayer.Player", "taskAddImageToPhotoGallery.Error:" + e.getMessage() + Player.freeMemoryLabel());
        }
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadImage((Integer[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // The same staleness checks as before loading, plus a check that the gallery view at this
        // index still exists, since a reset nulls the holder's array.
        if (!(this.player.busy || !this.player.bitmapLoader.isReady(this.page + 1) || !this.player.bitmapLoader.hasPictureAt(this.galleryIndex))) {
            // A flag value of 1 becomes true; any other value becomes false.
            this.player.bitmapLoader.bitmaps[this.galleryIndex].setPageImage(bitmap, this.imageIndex, this.sampleSize, this.activeFlag == 1);
            Player.applyLayoutMargins();
            this.player.bitmapLoader.bitmaps[this.galleryIndex].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[this.page]);
        }
    }
}

package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Swipe gallery counterpart of the photo gallery task. In the background it waits a delay set by
 * the image index, downloads one image of the page's gallery, picks a sample size from the image's
 * bounds and decodes it. onPostExecute passes the bitmap and sample size to the swipe view and
 * rescales it. It does so only if the player is idle, the holder still covers the page and the
 * swipe view still exists.
 */
final class SwipeImageTask extends AsyncTask {
    int page;
    int slot;
    int galleryIndex;
    int imageIndex;
    int sampleSize;
    int activeFlag;
    final Player player;

    private SwipeImageTask(Player player) {
        this.player = player;
    }

    SwipeImageTask(Player player, byte b) {
        this(player);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The arguments come in a fixed order: slot, page, gallery index, image index, sample size
        // and flag. The sample size passed in is replaced by the computed one below.
        Integer[] args = (Integer[]) params;
        Thread.currentThread().setName("***taskAddImageToSwipeGallery#" + args[2] + '.' + args[3]);
        this.slot = args[0];
        this.page = args[1];
        this.galleryIndex = args[2];
        this.imageIndex = args[3];
        this.sampleSize = args[4];
        this.activeFlag = args[5];
        // Starts are staggered by 100 ms per image index, so image 4 waits 400 ms.
        Player.sleepUnlessStopped(((long) this.imageIndex) * 100);
        // If the player went busy, the spread changed or the slot no longer shows this page, the
        // task returns null without downloading.
        if (this.player.busy || !this.player.bitmapLoader.isReady(this.page + 1) || !Player.isPageDisplayed(this.slot, 1 + this.page)) {
            return null;
        }
        // The swipe view's page id selects which gallery in the page's data it shows.
        int pageId = this.player.bitmapLoader.swipeBitmaps[this.galleryIndex].getPageId();
        Counter counter = new Counter();
        String downloadPhotoGallery = ResourceCache.downloadPhotoGallery(Player.book.cells[this.page].galleries[pageId].overlay.items[this.imageIndex].image, Player.editionId, Player.book.cells[this.page].galleries[pageId].id, this.imageIndex, 2, this.player.pageDrawn[this.page], counter);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inScaled = false;
        // Bounds-only decode, which fills outWidth and outHeight without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(downloadPhotoGallery, opt);
        float f = Math.max(opt.outWidth / Player.book.cells[this.page].galleries[pageId].width, opt.outHeight / Player.book.cells[this.page].galleries[pageId].height);
        // Below 1.5 the image is decoded at full size. Otherwise the ratio is rounded, made even
        // and increased by one: 5.2 rounds to 5, drops to 4 and gives 5.
        if (f < 1.5f) {
            opt.inSampleSize = 1;
        } else {
            float rounded = (float) Math.round(f);
            opt.inSampleSize = ((int) (rounded - (rounded % 2.0f))) + 1;
        }
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = AppConfig.preferredConfig;
        this.sampleSize = opt.inSampleSize;
        // decodeFile returns null for a file it cannot decode, and that null still reaches
        // onPostExecute.
        return BitmapFactory.decodeFile(downloadPhotoGallery, opt);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // The view may have been removed while decoding, so its presence is checked again at this
        // index.
        if (!this.player.busy && this.player.bitmapLoader.isReady(this.page + 1) && this.player.bitmapLoader.hasSwipePictureAt(this.galleryIndex)) {
            this.player.bitmapLoader.swipeBitmaps[this.galleryIndex].setPageBitmap(bitmap, this.imageIndex, this.sampleSize);
            Player.applyLayoutMargins();
            this.player.bitmapLoader.swipeBitmaps[this.galleryIndex].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[this.page]);
        }
    }
}

package com.quavaren.player.activities;

import android.content.Intent;

import com.quavaren.player.element.GalleryListener;
import com.quavaren.player.model.GalleryItem;
import com.landrover.officialmagazine.R;

/**
 * Turns gallery gestures into player actions. Selecting an element opens the photo gallery, and
 * tapping an image opens its full picture. A press is first offered to the displayed page view,
 * and the full picture opens only when handleTap returns false. Tapping a label starts the
 * full-screen video if downloads are allowed, or shows the offline dialog otherwise.
 */
final class GestureListener implements GalleryListener {
    final Player player;

    GestureListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onElementSelected(int chapterIndex, int pageIndex) {
        Player.openPhotoGallery(this.player, chapterIndex, pageIndex);
    }

    @Override
    public final void onImageTapped(int chapterIndex, int pageIndex, int snapshotIndex) {
        // chapterIndex selects the book cell and pageIndex the gallery within it; the snapshot
        // index picks the image whose gallery id and file are passed on.
        Player.openFullPicture(this.player, Player.book.cells[chapterIndex].galleries[pageIndex].id, Player.book.cells[chapterIndex].galleries[pageIndex].overlay.items[snapshotIndex].image);
    }

    @Override
    public final void onPressAt(int chapterIndex, int pageIndex, int snapshotIndex, float x, float y) {
        // The press coordinates go to the page view of the displayed slot.
        if (!this.player.handleTap(this.player.pageViews[Player.getDisplayedChild()], x, y, Player.getDisplayedChild())) {
            Player.openFullPicture(this.player, Player.book.cells[chapterIndex].galleries[pageIndex].id, Player.book.cells[chapterIndex].galleries[pageIndex].overlay.items[snapshotIndex].image);
        }
    }

    @Override
    public final void onLabelTapped(int chapterIndex, int pageIndex, String videoUrl) {
        if (Player.allowDownload) {
            // Audio stops before the video activity starts, so the two do not play at once.
            Player.stopAudio();
            Intent videoIntent = new Intent(this.player, VideoFull.class);
            videoIntent.putExtra("id", chapterIndex);
            videoIntent.putExtra("index", pageIndex);
            videoIntent.putExtra("path", videoUrl);
            this.player.startActivity(videoIntent);
            // Replaces the default activity transition with a fade.
            this.player.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        Player.showOfflineDialog(this.player);
    }

    /**
     * After a flip, the gallery's links to the photo now shown become the active ones, and the
     * picture that photo links to is loaded. The gallery reports its element id and the photo's
     * index; its links name the photo from 1.
     */
    @Override
    public final void onPageChanged(int galleryId, int shown) {
        // Link activation runs on a separate thread named after the gallery id.
        new Thread(new ActivityEntryCollector(this.player, galleryId, shown + 1), "***activateLinks#" + galleryId).start();
        // currentPage counts from 1, so the cell index is currentPage - 1, while prefetchElement
        // receives currentPage itself.
        final GalleryItem[] galleries = Player.book.cells[Player.currentPage - 1].galleries;
        for (int i = 0; galleries != null && i < galleries.length; i++) {
            // Each gallery on the page with this id is checked, and only a positive mediaId on the
            // shown photo triggers a prefetch; a null galleries array skips the loop.
            if (galleries[i] != null && galleries[i].id == galleryId && galleries[i].overlay.items[shown].mediaId > 0) {
                Player.prefetchElement(this.player, Player.currentPage, galleries[i].overlay.items[shown].mediaId, 0);
            }
        }
    }
}

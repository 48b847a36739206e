package com.quavaren.player.activities;

import android.content.Intent;

import com.quavaren.player.element.GalleryListener;
import com.landrover.officialmagazine.R;

/**
 * Routes gallery gestures to the Player: element selection, photo and video opening, and
 * preloading.
 */
final class GestureListener implements GalleryListener {
    final Player player;

    GestureListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onElementSelected(int chapterIndex, int pageIndex) {
        Player.handleElementSelected(this.player, chapterIndex, pageIndex);
    }

    @Override
    public final void onImageTapped(int chapterIndex, int pageIndex, int snapshotIndex) {
        Player.openPhoto(this.player, Player.book.chapters[chapterIndex].pages[pageIndex].number, Player.book.chapters[chapterIndex].pages[pageIndex].layout.images[snapshotIndex].path);
    }

    /**
     * A tap that hits something on the visible page is handled there. Only a miss opens the photo.
     */
    @Override
    public final void onImageTappedAt(int chapterIndex, int pageIndex, int snapshotIndex, float x, float y) {
        if (!Player.hitTestPage(this.player, this.player.pageViews[Player.getVisiblePage()], x, y, Player.getVisiblePage())) {
            Player.openPhoto(this.player, Player.book.chapters[chapterIndex].pages[pageIndex].number, Player.book.chapters[chapterIndex].pages[pageIndex].layout.images[snapshotIndex].path);
        }
    }

    @Override
    public final void onVideoTapped(int chapterIndex, int pageIndex, String videoUrl) {
        // Video plays only when downloads are allowed. Otherwise the upgrade message is shown
        // instead.
        if (Player.allowDownload) {
            Player.prepareVideo();
            Intent videoIntent = new Intent(this.player, VideoFull.class);
            videoIntent.putExtra("id", chapterIndex);
            videoIntent.putExtra("index", pageIndex);
            videoIntent.putExtra("path", videoUrl);
            this.player.startActivity(videoIntent);
            this.player.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        Player.showUpgradeMessage(this.player);
    }

    /**
     * Preloads from the page after the one requested.
     */
    @Override
    public final void onPreloadRequested(int chapterIndex, int pageIndex) {
        Player.preloadPages(this.player, chapterIndex, pageIndex + 1);
    }
}

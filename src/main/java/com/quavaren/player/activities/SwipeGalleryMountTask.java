package com.quavaren.player.activities;

/**
 * Starts the swipe galleries of one displayed page. First it loads the first image of each
 * gallery, then it starts a waiter, then it queues the remaining images.
 */
final class SwipeGalleryMountTask implements Runnable {

    final Player player;
    private final int layer;
    private final int page;


    SwipeGalleryMountTask(Player player, int layer, int page) {
        this.player = player;
        this.layer = layer;
        this.page = page;
    }

    
    public final void run() {
        if (player.busy) {
            return;
        }
        if (!Player.isPageDisplayed(layer, page)) {
            return;
        }
        // The page given to the task counts from 1, while Player.book.pages counts from 0;
        // this.page keeps the 1-based value for isPageDisplayed.
        final int page = this.page - 1;
        final int galleryWidgetSize = player.bitmapLoader.galleryViews.length;
                
        //  reset load thread count
        player.pageHeights2[layer] = 0;
        
        
        // start thumbnail-image loading
        int loadThreadCount = 0;
        for (int x=0 ; !player.busy && Player.isPageDisplayed(layer, this.page) && x < galleryWidgetSize ; x++) {
            if (player.bitmapLoader.galleryViews[x] == null) {
                continue;
            }

            // The last argument is 1 only if the image has a detail; the same rule is used for the
            // remaining images below.
            new SwipeGalleryTask(player, (byte) 0).execute(new Integer[] {
                page, x, 0, layer, 1, 
                (Player.book.pages[page].galleries[player.bitmapLoader.galleryViews[x].galleryIndex()].content.images[0].detail == null) ? 0 : 1});
            loadThreadCount++;
        }
        
        //start timer to wait for load-threads to complete
        final Thread taskInitSwipeGallery = new Thread(new SwipeGalleryWaiter(this, loadThreadCount, layer), "***taskInitSwipeGallery#"+this.page);
        taskInitSwipeGallery.setPriority(Thread.MIN_PRIORITY);
        taskInitSwipeGallery.start();
        
        
        // start loading the remaining swipe images
        if (player.busy) {
            return;
        }
        if (!Player.isPageDisplayed(layer, this.page)) {
            return;
        }
        if (player.bitmapLoader.galleryViews == null) {
            return;
        }

        int galleryWidgetSize2 = player.bitmapLoader.galleryViews.length;
        for (int i = 0; !player.busy && Player.isPageDisplayed(layer, this.page) && i < galleryWidgetSize2; i++) {
            // galleryViews is checked again on each pass, because it can be replaced or cleared
            // while this loop runs.
            if (player.bitmapLoader.galleryViews == null || i >= player.bitmapLoader.galleryViews.length) {
                return;
            }
            if (player.busy || player.bitmapLoader.galleryViews[i] == null) {
                continue;
            }
            
            int galleryIndex = player.bitmapLoader.galleryViews[i].galleryIndex();
            for (int j3 = 1; !player.busy && Player.isPageDisplayed(layer, this.page) && j3 < Player.book.pages[page].galleries[galleryIndex].content.images.length; j3++) {
                new SwipeImageTask(player, (byte) 0).execute(new Integer[] {
                    layer, page, i, j3, 1, 
                    (Player.book.pages[page].galleries[galleryIndex].content.images[j3].detail == null) ? 0 : 1});
            }
        }
    }
}

/*
 * Loads the swipe-gallery bitmaps of one page on one layer. First it starts one SwipeGalleryTask
 * per non-null swipeBitmaps slot for that gallery's first item. Then a low-priority
 * SwipeGalleryWaiter thread waits until swipeGalleryLoads[layer] reaches the number of tasks
 * started. Finally one SwipeImageTask starts for each further item. Each step stops as soon as
 * player.busy is set or the page is no longer displayed on that layer.
 */
package com.quavaren.player.activities;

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
        // The 1-based page from the constructor becomes 0-based for Player.book.cells, while
        // isPageDisplayed keeps this.page; e.g. page 5 reads cells[4].
        final int page = this.page - 1;
        final int galleryWidgetSize = player.bitmapLoader.swipeBitmaps.length;
                
        //  reset load thread count
        player.swipeGalleryLoads[layer] = 0;
        
        
        // start thumbnail-image loading
        int loadThreadCount = 0;
        // The counter is reset before any task starts, so the waiter compares it only against this
        // run's loadThreadCount. Empty slots are neither started nor counted.
        for (int x=0 ; !player.busy && Player.isPageDisplayed(layer, this.page) && x < galleryWidgetSize ; x++) {
            if (player.bitmapLoader.swipeBitmaps[x] == null) {
                continue;
            }

            // The last argument is 1 when the gallery's first item has an image, else 0. Item 0 is
            // handled here, so the later loop starts at 1.
            new SwipeGalleryTask(player, (byte) 0).execute(new Integer[] {
                page, x, 0, layer, 1, 
                (Player.book.cells[page].galleries[player.bitmapLoader.swipeBitmaps[x].getId()].overlay.items[0].image == null) ? 0 : 1});
            loadThreadCount++;
        }
        
        //start timer to wait for load-threads to complete
        final Thread taskInitSwipeGallery = new Thread(new SwipeGalleryWaiter(this, loadThreadCount, layer), "***taskInitSwipeGallery#"+this.page);
        // With no non-null slots the waiter expects 0, returns at once and still adds one to
        // loadCounters[layer].
        taskInitSwipeGallery.setPriority(Thread.MIN_PRIORITY);
        taskInitSwipeGallery.start();
        
        
        // start loading the remaining swipe images
        if (player.busy) {
            return;
        }
        if (!Player.isPageDisplayed(layer, this.page)) {
            return;
        }
        if (player.bitmapLoader.swipeBitmaps == null) {
            return;
        }

        int galleryWidgetSize2 = player.bitmapLoader.swipeBitmaps.length;
        for (int i = 0; !player.busy && Player.isPageDisplayed(layer, this.page) && i < galleryWidgetSize2; i++) {
            // swipeBitmaps is re-read on every pass, so a null or shorter array ends the whole
            // second pass.
            if (player.bitmapLoader.swipeBitmaps == null || i >= player.bitmapLoader.swipeBitmaps.length) {
                return;
            }
            if (player.busy || player.bitmapLoader.swipeBitmaps[i] == null) {
                continue;
            }
            
            int galleryIndex = player.bitmapLoader.swipeBitmaps[i].getPageId();
            for (int j3 = 1; !player.busy && Player.isPageDisplayed(layer, this.page) && j3 < Player.book.cells[page].galleries[galleryIndex].overlay.items.length; j3++) {
                new SwipeImageTask(player, (byte) 0).execute(new Integer[] {
                    layer, page, i, j3, 1, 
                    (Player.book.cells[page].galleries[galleryIndex].overlay.items[j3].image == null) ? 0 : 1});
            }
        }
    }
}

/*
 * Loads the photo galleries of the displayed page in two waves. In the first, for each loaded view
 * it launches an InitPhotoGalleryTask for item 0. Where that item has a positive mediaId, it also
 * posts a GalleryItemUpdater, sets the tap listener and prefetches. A GalleryWaiter thread then
 * waits for photoGalleryLoads to reach the launch count. After a one-second pause it handles items
 * 1 and up the same way through GalleryImageTask and GalleryItemRefresher, then increments
 * loadCounters. Each stage stops once busy is set, the page is no longer displayed or the thread
 * is interrupted.
 */
package com.quavaren.player.activities;

import android.util.Log;

/**
 * Initializer for photo galleries
 */
final class PhotoGalleryInitializer implements Runnable {
	/**
	 * Index into the player's per-gallery arrays photoGalleryLoads and loadCounters, taken from the
	 * constructor's pageNumber1.
	 */
	private final int galleryIndex;
	/**
	 * The section number from the constructor, counted from 1, so run reads book.cells[stage - 1].
	 */
	private final int stage;
	final Player player;

	PhotoGalleryInitializer(Player player, final int pageNumber1, final int sectionNumber1) {
		this.player = player;
		this.galleryIndex = pageNumber1;
		this.stage = sectionNumber1;
	}

	@Override
	public final void run() {
		Log.d("ReaderApp.Player", "activatePhotoGalleries.start");
		if(this.player.busy || !Player.isPageDisplayed(this.galleryIndex, this.stage)) {
			return;
		}
		final int sectionNumber = this.stage - 1;
		// Fixed at the start; the first loop does not re-read the array length.
		final int viewNumber = this.player.bitmapLoader.bitmaps.length;
		int launchedThreads = 0;
		// Resets the counter that GalleryWaiter watches before any task is launched.
		this.player.photoGalleryLoads[this.galleryIndex] = 0;
		for(int i = 0; !this.player.busy && Player.isPageDisplayed(this.galleryIndex, this.stage) && i < viewNumber; i++) {
			if(this.player.bitmapLoader.bitmaps[i] == null) {
				continue;
			}
			final int pageIndex = this.player.bitmapLoader.bitmaps[i].getIndex();
			// Task params are {cell index, view index, item 0, galleryIndex, 1, 1 if item 0 has an
			// image else 0}.
			new InitPhotoGalleryTask(this.player, (byte) 0).execute(
					new Integer[] { sectionNumber, i, 0, this.galleryIndex, 1, Player.book.cells[sectionNumber].galleries[pageIndex].overlay.items[0].image!=null?1:0 });
			if(Player.book.cells[sectionNumber].galleries[pageIndex].overlay.items[0].mediaId > 0) {
				final int index = i;
				this.player.idleHandler.post(new GalleryItemUpdater(this, new int[] { index, 0, sectionNumber, pageIndex, 0 }));
				this.player.bitmapLoader.bitmaps[index].setListener(this.player.pageTapListener);
				Player.prefetchElement(this.player, this.stage, Player.book.cells[sectionNumber].galleries[pageIndex].overlay.items[0].mediaId, i);
			}
			// Counts every non-null view, whether or not its item has a mediaId.
			launchedThreads++;
		}
		// Runs at minimum priority and bumps loadCounters once photoGalleryLoads reaches the
		// launch count.
		final Thread thread = new Thread(new GalleryWaiter(this, launchedThreads, this.galleryIndex), "***taskInitPhotoGallery#" + this.stage);
		thread.setPriority(1);
		thread.start();
		if(!Player.isPageDisplayed(this.galleryIndex, this.stage) || this.player.busy) {
			return;
		}
		// Pauses before the second wave.
		Player.sleepUnlessStopped(1000L);
		// Thread.interrupted clears the interrupt flag, so the check below sees false unless the
		// thread is interrupted again.
		if(this.player.busy || Thread.interrupted()) {
			return;
		}
		if(this.player.bitmapLoader.bitmaps != null) {
			final int numPageElements = this.player.bitmapLoader.bitmaps.length;
			boolean cont; 
			if(!Thread.interrupted() && !this.player.busy && Player.isPageDisplayed(this.galleryIndex, this.stage) && this.player.bitmapLoader.bitmaps != null) {
				cont = true;
			} else {
				cont = false;
			}
			// cont is re-evaluated after each view, so a stop ends the wave between views and
			// between slots.
			for(int j = 0; cont && j < numPageElements; j++) {
				if(!this.player.busy && this.player.bitmapLoader.bitmaps[j] != null) {
					final int pageIndex2 = this.player.bitmapLoader.bitmaps[j].getIndex();
					final int numSlots = Player.book.cells[sectionNumber].galleries[pageIndex2].overlay.items.length;
					// Starts at slot 1 because the first wave already handled item 0.
					for(int slotIndex = 1; cont && slotIndex < numSlots; slotIndex++) {
						(new GalleryImageTask(this.player, (byte) 0)).execute( 
								new Integer[] { this.galleryIndex, sectionNumber, j, slotIndex, 1, Player.book.cells[sectionNumber].galleries[pageIndex2].overlay.items[slotIndex].image!=null?1:0 });
						if(Player.book.cells[sectionNumber].galleries[pageIndex2].overlay.items[slotIndex].mediaId > 0) {
							final int pageElement = j;
							this.player.idleHandler.post(new GalleryItemRefresher(this, new int[] { pageElement, slotIndex, sectionNumber, pageIndex2, slotIndex }));
							Player.prefetchElement(this.player, this.stage, Player.book.cells[sectionNumber].galleries[pageIndex2].overlay.items[slotIndex].mediaId, j);
						}
					}
				}
				cont = !Thread.interrupted() && !this.player.busy && Player.isPageDisplayed(this.galleryIndex, this.stage) && this.player.bitmapLoader.bitmaps != null;
			}
		}
		// Reached whenever neither early return fired, even after a stop. GalleryWaiter increments
		// the same counter too, so a full run adds 2.
		this.player.loadCounters[this.galleryIndex]++;
		Log.d("ReaderApp.Player", "activatePhotoGalleries.completed");
	}
}

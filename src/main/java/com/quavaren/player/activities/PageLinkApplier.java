/*
 * Looks through one book cell's images for the first whose id matches, and sets that image's url
 * as the label of one loaded view. Nothing changes when no image matches or busy is set.
 */
package com.quavaren.player.activities;

/**
 * Link processor for pages
 */
final class PageLinkApplier implements Runnable {
	private final int galleryIndex;
	private final int id;
	private final int itemIndex;
	final Player player;

	/**
	 * The parameters land in differently named fields: pageIndex selects the cell, linkIndex is
	 * the image id to match, and galleryIndex is the view index.
	 */
	PageLinkApplier(Player player, final int pageIndex, final int linkIndex, final int galleryIndex) {
		this.player = player;
		this.galleryIndex = pageIndex;
		this.id = linkIndex;
		this.itemIndex = galleryIndex;
	}

	@Override
	public final void run() {
		for(int j = 0; !this.player.busy && j < Player.book.cells[this.galleryIndex].images.length; j++)
			if(Player.book.cells[this.galleryIndex].images[j].id == this.id) {
				String content = Player.book.cells[this.galleryIndex].images[j].url;
				this.player.bitmapLoader.bitmaps[this.itemIndex].setLabel(content);
				break;
			}
	}
}

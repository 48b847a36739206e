/*
 * One file-list entry for InfinityDownloader: a relative src path and a size; the byte constructor
 * argument is ignored.
 */
package com.quavaren.player.download;

final class PageItem {
	String src;
	int size;
	final InfinityDownloader owner;

	private PageItem(InfinityDownloader infinityDownloader) {
		this.owner = infinityDownloader;
	}

	PageItem(InfinityDownloader infinityDownloader, byte b) {
		this(infinityDownloader);
	}
}

package com.quavaren.player.download;

/**
 * A resource to fetch; localPath holds the referring CSS URL sent as referer, or null.
 */
final class ResourceRef {
	final InfinityDownloader owner;
	String localPath;
	String url;

	public ResourceRef(InfinityDownloader infinityDownloader, String str, String str2) {
		this.owner = infinityDownloader;
		this.url = str;
		this.localPath = str2;
	}
}

package com.quavaren.player.download;

/**
 * A resource to fetch; referer is the URL of the CSS file that refers to it, sent with the
 * request, or null.
 */
final class ResourceRef {
	final InfinityDownloader owner;
	String referer;
	String url;

	public ResourceRef(InfinityDownloader infinityDownloader, String url, String referer) {
		this.owner = infinityDownloader;
		this.url = url;
		this.referer = referer;
	}
}

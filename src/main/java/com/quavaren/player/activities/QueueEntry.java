package com.quavaren.player.activities;

/**
 * One queued request whose url is set after creation; AuthenticateTask overwrites entry 0's url.
 */
final class QueueEntry {
	
	String url;
	final UrlQueue queue;

	QueueEntry(final UrlQueue queue) {

		this.queue = queue;

	}

}

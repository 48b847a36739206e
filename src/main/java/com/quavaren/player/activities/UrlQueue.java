/*
 * Keeps two parallel lists. addUrl appends the address to urls and an empty QueueEntry to entries,
 * so both grow together.
 */
package com.quavaren.player.activities;

import java.util.ArrayList;

final class UrlQueue {
	
	final FrontEnd frontEnd;
	ArrayList<QueueEntry> entries;
	ArrayList urls;

	public UrlQueue(final FrontEnd frontEnd) {

		this.frontEnd = frontEnd;
		entries = new ArrayList();
		urls = new ArrayList();

	}

	void addUrl(final String url) {

		urls.add(url);
		entries.add(new QueueEntry(this));

	}

}

/*
 * Plain holder that ties a link's target, title and text to its player; the fields stay writable
 * within the package.
 */
package com.quavaren.player.activities;

/**
 * Set of information about a link
 */
final class LinkInfo {

	final Player player;
	String linkTarget, linkTitle, linkText;

	public LinkInfo(Player player, String target, String title, String text) {
		super();
		this.player = player;
		linkTarget = target;
		linkTitle = title;
		linkText = text;
	}
}

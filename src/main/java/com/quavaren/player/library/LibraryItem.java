package com.quavaren.player.library;

/**
 * One row of the library list: title, date, thumbnail URL, description, purchase status (3 to
 * buy, 100 bought, 1 free, else locked), issue id and the version of its thumbnail.
 */
public final class LibraryItem {
	public String title;
	public String date;
	public String url;
	public boolean locked;
	public int status;
	public String description;
	public int id;
	public int thumbSuffix;
	/** Set once a thumbnail download has been started for this row. */
	public boolean thumbRequested;

	/**
	 * status and locked are stored as given; this class keeps no rule between them.
	 */
	public LibraryItem(String title, String date, String url, boolean locked, int status, String description, int id, int thumbSuffix) {
		this.title = title;
		this.date = date;
		this.url = url;
		this.locked = locked;
		this.status = status;
		this.description = description;
		this.id = id;
		this.thumbSuffix = thumbSuffix;
	}
}

package com.quavaren.player.model;

/**
 * An audio element of a page: its box, the mp3 URL and its play flags. setAudioCount in Region
 * fills arrays of these.
 */
public final class AudioItem {
	/**
	 * Every field starts at its Java default: null strings, zero box and false flags.
	 */
	public String url;
	public int id;
	public int x;
	public int y;
	public int height;
	public int width;
	public boolean goToStats;
	public boolean invisible;
	public boolean autoplay;
	public boolean repeat;
	public boolean connect;
}

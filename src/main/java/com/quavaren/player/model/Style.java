package com.quavaren.player.model;

/**
 * A plain style holder. allocateStyles in Region fills arrays of these with default values.
 */
public final class Style {
	public String fontName;
	public int primaryColor;
	public int primaryAlpha;
	public int secondaryColor;
	public int secondaryAlpha;
	public int borderWidth;
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean shadow;
	public boolean outline;
}

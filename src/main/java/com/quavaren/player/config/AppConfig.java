package com.quavaren.player.config;

import android.graphics.Bitmap;

/**
 * The app's fixed settings: bitmap configurations and the web addresses it opens.
 */
public final class AppConfig {
	/** Element pictures, which may carry alpha. */
	public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/** Thumbnails and gallery photos. */
	public static final Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;
	/** Page bitmaps on a small heap. */
	public static final Bitmap.Config defaultBitmapConfig = Bitmap.Config.RGB_565;
	/** The publisher's website, opened in the in-app browser. */
	public static final String websiteUrl = "http://public.publisher.example/";
	/** The in-app browser's start page. */
	public static final String browserUrl = "http://www.brand-journal.example/";
	/** The library catalogue. */
	public static final String packageUrl = "http://public.player.example/package.xml";
	/** The app's page in the store. */
	public static final String marketUrl = "market://details?id=com.landrover.officialmagazine";

	/**
	 * Holds constants only; the private constructor keeps it from being instantiated.
	 */
	private AppConfig() {
	}
}

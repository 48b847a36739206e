package com.quavaren.player.util;

/**
 * The reader's cache of page bitmaps.
 */
public final class PageBitmapCache {
}

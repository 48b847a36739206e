/*
 * Holds one static, writable base path string, null until assigned.
 */
package com.quavaren.player.download;

public final class PathHolder {
	public static String basePath;
}

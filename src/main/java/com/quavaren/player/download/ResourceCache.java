package com.quavaren.player.download;

import android.os.Environment;
import android.util.Log;

import com.quavaren.player.model.Counter;
import com.quavaren.player.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's files over HTTP into one cache folder on external storage and finds them
 * there again. Under ROOT: covers/, misc/ and one folder per edition holding the edition XML, the
 * page images, pictures/, PhotoGallery/, other/ and inf/. A file that is present is not fetched
 * again; the bytes received are added to the caller's counter.
 */
public final class ResourceCache {
	/** The cache folder, below the external storage directory. */
	public static final String ROOT = "/com.quavaren.player.landroverofficialmagazine/";
	/** Set to stop the running downloads. */
	public static boolean cancelled;
	/** Set on devices with a small heap. */
	public static boolean useLowMemory;
	static int maxTextureSize = 2048;

	private ResourceCache() {
	}

	public static void setMaxTextureSize(int size) {
		maxTextureSize = size;
	}

	public static String getBookDirectory(int editionId) {
		// No trailing slash, so callers add "/". Edition 12 gives the external storage directory +
		// ROOT + "12".
		return Environment.getExternalStorageDirectory() + ROOT + editionId;
	}

	/**
	 * Fetches url into the file at localPath, creating its folder; false when the server refuses,
	 * the connection fails or the download is cancelled.
	 */
	public static boolean downloadFromUrl(String url, String localPath, Counter counter) {
		return downloadFromUrlWithReferer(url, localPath, counter, null);
	}

	public static boolean downloadFromUrlWithReferer(String url, String localPath, Counter counter, String referer) {
		final File target = new File(localPath);
		// Bytes go to a .part file and are renamed into place only when complete. cached() takes
		// any non-empty file as done, so an interrupted download must never land at localPath.
		final File part = new File(localPath + ".part");
		try {
			target.getParentFile().mkdirs();
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Thirty seconds to connect and thirty between reads; a timeout throws and the method
			// returns false.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (referer != null) {
				connection.setRequestProperty("Referer", referer);
			}
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w("MagazineApp.Player", "ResourceCache: " + connection.getResponseCode() + " for " + url);
					return false;
				}
				final InputStream in = connection.getInputStream();
				final OutputStream out = new FileOutputStream(part);
				try {
					final byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						// Checked between 8 KB buffers, so a cancel stops within one read; the
						// outer finally removes the .part file.
						if (cancelled) {
							return false;
						}
						out.write(buffer, 0, read);
						if (counter != null) {
							// Bytes are counted as they arrive, so the counter includes those of a
							// download that later fails.
							counter.add(read);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				// Runs on the early returns too.
				connection.disconnect();
			}
			// The rename's result is the method's result.
			return part.renameTo(target);
		} catch (Exception e) {
			Log.e("MagazineApp.Player", "ResourceCache: " + url + " " + e);
			return false;
		} finally {
			// Always runs. After a successful rename the .part file is gone; otherwise this
			// removes the partial bytes.
			part.delete();
		}
	}

	/**
	 * The cached file at localPath, downloaded from url when it is not there yet; null when it is
	 * neither cached nor can be fetched ("null" as url only looks in the cache).
	 */
	private static String cached(String url, String localPath, Counter counter) {
		final File file = new File(localPath);
		// Only a non-empty file counts as cached. length() is 0 for a missing file, so an empty
		// one is fetched again.
		if (file.length() > 0) {
			return localPath;
		}
		// The string "null" is treated like a null url: look in the cache only.
		if (url == null || url.equals("null") || !downloadFromUrl(url, localPath, counter)) {
			return null;
		}
		return localPath;
	}

	public static String downloadPage(String url, int editionId, int page, boolean downloaded) {
		return cached(url, getBookDirectory(editionId) + "/" + Common.pageFileName(page), null);
	}

	public static String downloadPageForThread(String url, int editionId, int page, boolean downloaded, Counter counter) {
		return cached(url, getBookDirectory(editionId) + "/" + Common.pageFileName(page), counter);
	}

	public static String downloadHDPage(String url, int editionId, int page, boolean downloaded) {
		return cached(url, getBookDirectory(editionId) + "/" + Common.hdPageFileName(page), null);
	}

	public static String downloadHDPageForThread(String url, int editionId, int page, Counter counter) {
		return cached(url, getBookDirectory(editionId) + "/" + Common.hdPageFileName(page), counter);
	}

	/** Where a picture element is cached, whether or not it is there. */
	public static String getPagePath(int editionId, int pictureId) {
		return getBookDirectory(editionId) + "/pictures/" + pictureId;
	}

	public static String downloadPictureResource(String url, int editionId, int pictureId, boolean downloaded, Counter counter) {
		return cached(url, getPagePath(editionId, pictureId), counter);
	}

	/** A gallery image at quality 1 (thumbnail), 2 (normal) or 3 (large). */
	public static String downloadPhotoGallery(String url, int editionId, int galleryId, int imageIndex, int quality, boolean downloaded, Counter counter) {
		// Gallery 7, image 3, quality 2 gives PhotoGallery/7/3.2 in the edition folder.
		return cached(url, getBookDirectory(editionId) + "/PhotoGallery/" + galleryId + "/" + imageIndex + "." + quality, counter);
	}

	/** A video or sound file: media/<itemId>.<type>.<version>, apart from its poster in other/. */
	public static String getLargeFilePath(int editionId, int itemId, String type, int version) {
		// Edition 12, item 40, "video", version 2 gives 12/media/40.video.2 under the cache
		// folder.
		return getBookDirectory(editionId) + "/media/" + itemId + "." + type + "." + version;
	}

	/** Downloads url to prefix+version when absent, then removes the older versions. */
	private static String versioned(String url, String prefix, int version, Counter counter) {
		// Taken before the download, so older versions are removed only when this call fetched the
		// new one, not on every cache hit.
		final boolean present = new File(prefix + version).length() > 0;
		final String result = cached(url, prefix + version, counter);
		if (result != null && !present) {
			// Starts at version - 1, so version 5 begins with prefix + "4". It runs on its own
			// thread, so the caller does not wait for the deletion.
			new Thread(new FileSequenceDeleter(version - 1, prefix), "***deleteOldVersions").start();
		}
		return result;
	}

	/**
	 * An item of an edition (thumb, textbox, link, video, youtube, custom, raw) as
	 * other/<itemId>.<type>.<version>; older versions of it are removed once the new one is in.
	 * The flag marks a bulk download.
	 */
	public static String downloadOtherResource(String url, int editionId, int itemId, String type, int version, boolean bulk, Counter counter) {
		return versioned(url, getBookDirectory(editionId) + "/other/" + itemId + "." + type + ".", version, counter);
	}

	public static String downloadLargeFile(String url, int editionId, int itemId, String type, int version, Counter counter) {
		return versioned(url, getBookDirectory(editionId) + "/media/" + itemId + "." + type + ".", version, counter);
	}

	/** The cached item's path, or null when it is not cached; nothing is fetched. */
	public static String getCachedFilePath(String url, int editionId, int itemId, String type, int version, boolean bulk, Counter counter) {
		return cached(null, getBookDirectory(editionId) + "/other/" + itemId + "." + type + "." + version, counter);
	}

	/** An issue's cover as covers/<id>.cover.<version>; older versions are removed. */
	public static String downloadCover(String url, int id, int version) {
		// Covers sit under ROOT/covers, apart from any edition folder, and are not counted.
		return versioned(url, Environment.getExternalStorageDirectory() + ROOT + "covers/" + id + ".cover.", version, null);
	}

	/** Records an error met while reading the file at filePath. */
	public static void saveTrail(String filePath, String key, String message) {
		// Only logged; nothing is written to a file.
		Log.e("MagazineApp.Player", "trail " + key + " (" + filePath + "): " + message);
	}
}

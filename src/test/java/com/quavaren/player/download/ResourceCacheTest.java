/*
 * Exercises the download cache against TestServer. Each download method takes a URL, a book id, a
 * resource id and flags. It writes into the book's directory, adds the bytes written to a Counter,
 * and returns the local path or null. Once a file is cached, later calls return its path even with
 * an unusable address. Other tests cover failed and cancelled downloads, version replacement, the
 * multi-file InfinityDownloader, and HttpFetcher's status strings.
 */
package com.quavaren.player.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.quavaren.player.TestServer;
import com.quavaren.player.model.Counter;
import com.quavaren.player.util.Common;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads through the cache from the stand-in server, and the cache answering on its own. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

	@Before
	public void startServer() {
		TestServer.start();
		// The cancel test leaves this shared static flag true, so it is reset before every test;
		// otherwise downloads would be refused.
		ResourceCache.cancelled = false;
	}

	@Test
	public void fetchesPagesAndPicturesOnceThenAnswersFromTheCache() {
		final Counter counter = new Counter();
		final String page = ResourceCache.downloadPageForThread("http://content.publisher.example/requests/canvas.asp?p=2&vn=demo&vpn=issue1", 101, 2, false, counter);
		assertEquals(ResourceCache.getBookDirectory(101) + "/" + Common.pageFileName(2), page);
		// A fresh Counter after one page equals that file's length, so the counter grows by
		// exactly the bytes written.
		assertEquals(new File(page).length(), counter.value);
		assertEquals(768, BitmapFactory.decodeFile(page).getWidth());
		final String picture = ResourceCache.downloadPictureResource("http://content.publisher.example/requests/picture.asp?id=21&vn=demo&vpn=issue1", 101, 21, false, counter);
		assertEquals(ResourceCache.getPagePath(101, 21), picture);
		assertTrue(new File(picture).length() > 0);

		// Cached now: an unreachable address, or none, still finds the files.
		assertEquals(page, ResourceCache.downloadPage("http://content.publisher.example/requests/canvas.asp?p=99", 101, 2, true));
		// The literal string "null" is passed as the address, and the cached picture is still
		// found.
		assertEquals(picture, ResourceCache.downloadPictureResource("null", 101, 21, false, new Counter()));
	}

	@Test
	public void missingFilesAndCancelledDownloadsLeaveNothingBehind() {
		// A failed page download returns null and keeps no partial file.
		assertNull(ResourceCache.downloadPage("http://content.publisher.example/requests/canvas.asp?p=9&vn=demo&vpn=issue1", 101, 9, false));
		assertFalse(new File(ResourceCache.getBookDirectory(101) + "/" + Common.pageFileName(9)).exists());
		assertNull(ResourceCache.getCachedFilePath("http://content.publisher.example/x", 101, 0, "thumb", 1, false, new Counter()));

		ResourceCache.cancelled = true;
		// With the flag set, downloadFromUrl returns false and writes no file at the target path.
		assertFalse(ResourceCache.downloadFromUrl("http://content.publisher.example/pages/issue1/1.png", ResourceCache.getBookDirectory(101) + "/c.png", new Counter()));
		assertFalse(new File(ResourceCache.getBookDirectory(101) + "/c.png").exists());
	}

	@Test
	public void newVersionReplacesTheOldOne() throws Exception {
		final String v1 = ResourceCache.downloadOtherResource("http://content.publisher.example/pictures/61.png", 101, 0, "thumb", 1, false, new Counter());
		final String v2 = ResourceCache.downloadOtherResource("http://content.publisher.example/pictures/61.png", 101, 0, "thumb", 2, false, new Counter());
		assertNotNull(v2);
		// The old version is removed asynchronously, so the test polls for up to about a second
		// (50 × 20 ms).
		for (int i = 0; i < 50 && new File(v1).exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(new File(v1).exists());
		// The lookup finds version 2 with no usable address and no counter.
		assertEquals(v2, ResourceCache.getCachedFilePath("null", 101, 0, "thumb", 2, false, null));
	}

	@Test
	public void infinityEditionIsDownloadedIntoItsBookDirectory() {
		final InfinityDownloader downloader = new InfinityDownloader();
		final int[] done = new int[1];
		downloader.setListener(new ProgressListener() {
			@Override
			public void setProgressMax(int i) {
			}

			@Override
			public void onItemDone(boolean isResourceFile) {
				done[0]++;
			}
		});
		final Counter counter = new Counter();
		// A return of 0 means success. The entry page is stored as start.html, and relative
		// sub-paths such as edc/ are kept under the book's inf folder.
		assertEquals(0, downloader.download(103, "http://content.example/inf/index.html", counter));
		final String inf = ResourceCache.getBookDirectory(103) + "/inf";
		assertTrue(new File(inf, "start.html").length() > 0);
		assertTrue(new File(inf, "page1.html").length() > 0);
		assertTrue(new File(inf, "edc/img1.png").length() > 0);
		assertTrue(counter.value > 0);
		assertTrue(done[0] > 0);
	}

	@Test
	public void fetcherAnswersBodiesOrStatusCodes() {
		assertTrue(HttpFetcher.fetchUrl("http://content.example/inf/files.txt").startsWith("base_url="));
		assertEquals("404", HttpFetcher.fetchUrl("http://content.example/inf/missing.txt"));
		// An address containing a space cannot be fetched, and the fetcher reports this as "599"
		// instead of throwing.
		assertEquals("599", HttpFetcher.fetchUrl("http://content.example/bad path"));
	}
}

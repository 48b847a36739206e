package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;
import com.quavaren.player.download.ResourceCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

/** The HTML edition, opened with the extras the library hands it. */
@RunWith(RobolectricTestRunner.class)
public class InfinityTest {
	/**
	 * The same edition URL that the library test expects the HTML edition to carry.
	 */
	static final String URL = "http://content.example/inf/index.html";

	@Before
	public void startServer() {
		TestServer.start();
	}

	/** A stopped download leaves every download stopped until the next one starts. */
	@After
	public void resumeDownloads() {
		ResourceCache.cancelled = false;
	}

	static Infinity open(boolean offline, String downloadPage) {
		return Robolectric.buildActivity(Infinity.class, new Intent().setClassName("com.landrover.officialmagazine", Infinity.class.getName())
				.putExtra("paramEditionId", 103).putExtra("paramVersionId", 1).putExtra("paramEditionTitle", "Web Special").putExtra("URL", URL)
				.putExtra("paramDownloadHTML", downloadPage).putExtra("paramOfflineMode", offline)
				.putExtra("local_server", "http://content.example/inf/|file://" + ResourceCache.getBookDirectory(103) + "/inf/")).setup().get();
	}

	static File saveCopy(Infinity infinity) throws Exception {
		// start.html is the page an open loads from the local copy.
		final File start = new File(ResourceCache.getBookDirectory(103) + "/inf/start.html");
		start.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(start)) {
			writer.write("<html><body>offline</body></html>");
		}
		// Records one downloaded item; without this count the copy on disk is not used.
		infinity.saveDownloadedCount(1);
		return start;
	}

	@Test
	public void showsTheEditionOnlineOrItsDownloadedCopy() throws Exception {
		final Infinity online = open(false, URL);
		assertEquals(URL, shadowOf(online.webView).getLastLoadedUrl());
		final File start = saveCopy(online);
		// Once a copy is recorded, a fresh open loads the local start.html instead of the online
		// URL.
		assertEquals("file://" + start.getPath(), shadowOf(open(false, URL).webView).getLastLoadedUrl());
	}

	@Test
	public void offlineWithoutACopyItSaysUnavailableAndCloses() {
		final Infinity infinity = open(true, URL);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(infinity.getString(R.string.unavailable_content_offline), shadowOf(dialog).getMessage().toString());
		// The neutral button closes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(infinity.isFinishing());
	}

	@Test
	public void pageCommandsReachTheirJobs() throws Exception {
		final Infinity infinity = open(false, URL);
		final WebViewClient client = shadowOf(infinity.webView).getWebViewClient();
		// A page on the same site returns false, so the web view loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(infinity.webView, "http://content.example/inf/page1.html"));
		assertEquals("http://content.example/inf/page1.html", shadowOf(infinity.webView).getLastLoadedUrl());
		// Another site goes to Browser, and the call returns true because the web view does not
		// load it.
		assertTrue(client.shouldOverrideUrlLoading(infinity.webView, "http://www.brand-journal.example/news"));
		final Intent browser = shadowOf(infinity).getNextStartedActivity();
		assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.brand-journal.example/news", browser.getStringExtra("URL"));
		// A mailto link starts a chooser, and the mail intent is its EXTRA_INTENT, with the
		// subject taken from the query.
		assertTrue(client.shouldOverrideUrlLoading(infinity.webView, "mailto:editor@brand-journal.example?subject=Hello"));
		final Intent mail = shadowOf(infinity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(client.shouldOverrideUrlLoading(infinity.webView, "mailto:editor@brand-journal.example?cc=ed"));
		final Intent noSubject = shadowOf(infinity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a subject, the address still becomes the recipient and no subject is set.
		assertEquals("editor@brand-journal.example", noSubject.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(null, noSubject.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(client.shouldOverrideUrlLoading(infinity.webView, "edd://analytics/UA-1/pageview/Cover"));
		// The analytics hit is sent in the background, so the test waits for its log line, which
		// carries the page name as "&cd=Cover".
		FrontEndTest.idleUntil(() -> ShadowLog.getLogsForTag("Analytics").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("&cd=Cover"));
		// The delete command asks for confirmation rather than deleting at once.
		assertTrue(client.shouldOverrideUrlLoading(infinity.webView, "edd://inf_issue_delete"));
		assertEquals(infinity.getString(R.string.clear_publication_cache_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(client.shouldOverrideUrlLoading(infinity.webView, "edd://exit"));
		assertTrue(infinity.isFinishing());
	}

	@Test
	public void downloadsTheEditionForOfflineReading() throws Exception {
		final Infinity infinity = open(false, URL);
		assertTrue(shadowOf(infinity.webView).getWebViewClient().shouldOverrideUrlLoading(infinity.webView, "edd://inf_issue_download"));
		// The download runs in the background until downloading turns false.
		FrontEndTest.idleUntil(() -> !infinity.downloading);
		assertEquals(1, infinity.getDownloadedCount());
		assertTrue(new File(ResourceCache.getBookDirectory(103) + "/inf/start.html").length() > 0);
		assertTrue(new File(ResourceCache.getBookDirectory(103) + "/inf/page1.html").length() > 0);
		// The stylesheet's pictures, from the root and relative to it, behind a selector with brackets.
		assertTrue(new File(ResourceCache.getBookDirectory(103) + "/inf/inf--img--bg.png").length() > 0);
		assertTrue(new File(ResourceCache.getBookDirectory(103) + "/inf/bg.png").length() > 0);
		// The copy's size is saved in the "Download" preferences under the edition id.
		assertTrue(infinity.getSharedPreferences("Download", 0).getString("103", "").contains("MB"));
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		final Infinity infinity = open(false, "http://content.example/inf/missing.html");
		// A download page the server lacks fetches nothing and ends in the error dialog.
		infinity.startDownload();
		FrontEndTest.idleUntil(() -> !infinity.downloading);
		assertEquals(0, infinity.getDownloadedCount());
		assertEquals(infinity.getString(R.string.download_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void clearingTheCopyRemovesItAndTellsTheLibrary() throws Exception {
		final Infinity infinity = open(false, URL);
		final File start = saveCopy(infinity);
		infinity.showClearCacheDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing finishes the activity once the copy is gone, so the test waits for that.
		FrontEndTest.idleUntil(() -> infinity.isFinishing());
		assertFalse(start.exists());
		assertEquals(0, infinity.getDownloadedCount());
		// The library receives result code 1000001 with the edition id in "id".
		assertEquals(1000001, shadowOf(infinity).getResultCode());
		assertEquals(103, shadowOf(infinity).getResultIntent().getIntExtra("id", 0));
	}
}

package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;
import com.quavaren.player.download.ResourceCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The reader's menu: download, clear cache, About, notifications; and its text search. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

	@Before
	public void startServer() {
		// The download, clear-cache and search tests all fetch from the test server.
		TestServer.start();
	}

	@org.junit.After
	public void resumeDownloads() {
		// The flag is static, so a cancel in one test would otherwise stop every later download.
		ResourceCache.cancelled = false;
	}

	/** Menu "download": the whole edition into its cache folder, to the summary. */
	@Test
	public void theDownloadMenuFetchesTheEdition() throws Exception {
		final Player player = PlayerJobsTest.open(1);
		// 100000004 is the download item. Below, 100000002 is clear cache, 100000003 is About and
		// 1000000008 is notifications.
		player.onOptionsItemSelected(new RoboMenuItem(100000004));
		// The summary is the end message followed by " (". Matching on that prefix ignores the
		// counts that come after it.
		final java.util.function.BooleanSupplier summary = () -> shadowOf(player.progressDialog).getMessage().toString().startsWith(player.getString(R.string.download_message_end) + " (");
		// Up to six waits of up to 10 s each, so a slow download gets about a minute.
		for (int i = 0; i < 6 && !summary.getAsBoolean(); i++) {
			PlayerTest.idleUntil(summary);
		}
		assertTrue(summary.getAsBoolean());
		// The reader opened by open(1) keeps its files under book id 102.
		assertTrue(new File(ResourceCache.getBookDirectory(102), "other").list().length > 0);
	}

	/** Cancel stops the download: the loaders see the flag and the dialog goes. */
	@Test
	public void cancelStopsTheDownload() throws Exception {
		final Player player = PlayerJobsTest.open(1);
		player.onOptionsItemSelected(new RoboMenuItem(100000004));
		// The negative button is Cancel.
		player.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		PlayerJobsTest.settle();
		// Cancelling sets the shared flag and also marks this reader's download as failed.
		assertTrue(ResourceCache.cancelled && player.downloadFailed);
		assertFalse(player.downloading || player.progressDialog.isShowing());
	}

	/** Menu "clear cache": confirmed, the edition's folder goes and the reader closes. */
	@Test
	public void clearCacheRemovesTheEditionAndCloses() throws Exception {
		final Player player = PlayerJobsTest.open(1);
		assertTrue(new File(ResourceCache.getBookDirectory(102)).exists());
		player.onOptionsItemSelected(new RoboMenuItem(100000002));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion and the close follow the confirm click, so the test waits for them.
		PlayerTest.idleUntil(() -> player.isFinishing());
		assertFalse(new File(ResourceCache.getBookDirectory(102)).exists());
	}

	/** Menu "About" opens the about page in the app's browser; "notifications" hands the toggle to the library. */
	@Test
	public void aboutOpensTheBrowserAndNotificationsReturnToTheLibrary() throws Exception {
		final Player player = PlayerJobsTest.open(1);
		player.onOptionsItemSelected(new RoboMenuItem(100000003));
		final Intent about = shadowOf(player).getNextStartedActivity();
		assertEquals(Browser.class.getName(), about.getComponent().getClassName());
		final Browser browser = org.robolectric.Robolectric.buildActivity(Browser.class, about).setup().get();
		assertEquals("file:///android_asset/specific_about.html", shadowOf((android.webkit.WebView) browser.findViewById(R.id.webViewBrowser)).getLastLoadedUrl());
		player.onOptionsItemSelected(new RoboMenuItem(1000000008));
		// Result code 1000005 is how the reader hands the notification toggle back to the library.
		assertEquals(1000005, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());
	}

	/** Search: a term found on page 2 lists that page; picking it takes the reader there. No match lists nothing and says so. */
	@Test
	public void aSearchHitTakesTheReaderToItsPage() throws Exception {
		final Player player = PlayerJobsTest.open(1);
		player.findViewById(R.id.buttonSearch).performClick();
		final Intent request = shadowOf(player).getNextStartedActivity();
		final TextSearch search = org.robolectric.Robolectric.buildActivity(TextSearch.class, request).setup().get();
		// A search without hits after one with hits lists nothing and says so.
		search.searchView.setQuery("the end", true);
		PlayerTest.idleUntil(() -> search.resultList.getCount() > 0);
		search.searchView.setQuery("lighthouse", true);
		// With no hits the count never changes, so the test waits for the progress bar to go
		// instead.
		PlayerTest.idleUntil(() -> search.progressBar.getVisibility() != android.view.View.VISIBLE);
		assertEquals(0, search.resultList.getCount());
		assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.textSearchEmpty).getVisibility());
		search.searchView.setQuery("the end", true);
		PlayerTest.idleUntil(() -> search.resultList.getCount() > 0);
		// The first hit names page 2.
		assertTrue(search.resultList.getAdapter().getItem(0).toString().contains("2"));
		shadowOf(search.resultList).performItemClick(0);
		assertTrue(search.isFinishing());
		// Robolectric does not pass a result between activities built by hand, so the test hands
		// it to the reader itself.
		player.onActivityResult(5, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		PlayerJobsTest.settle();
		assertEquals("2 of 4", PlayerJobsTest.label(player));
		// Offline there is no search, only a notice.
		Player.allowDownload = false;
		player.findViewById(R.id.buttonSearch).performClick();
		assertEquals("OFFLINE SEARCH NOT IMPLEMENTED. YET.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives the library activity FrontEnd under Robolectric against the local test server. It checks
 * how the catalogue is loaded and shown, how issues open in Player or Infinity, and how login,
 * PINs, purchases, downloads, hiding and notifications behave. Each test starts from launch(), and
 * the helpers read, login, download and downloadAll press the same buttons a user would. They then
 * pump the main looper through idleUntil until the activity's own fields, a started intent or a
 * dialog show that the background work is done. Files written under the book directories and the
 * cached catalogue stay on storage between tests, while the static cancel flag and recorded store
 * purchases are reset after each one.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

/** The library screen started as the launcher, against the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class FrontEndTest {

	@Before
	public void startServer() {
		// The activities under test fetch the catalogue, logins and issue files over the network,
		// so the server is started before each test.
		TestServer.start();
	}

	@After
	public void resumeDownloads() {
		// The flag is static, so a cancel in one test, as in the cancel test below, would
		// otherwise stop the downloads of the tests after it.
		ResourceCache.cancelled = false;
		// Purchases recorded with recordPurchase would otherwise stay and reach the inventory
		// queries of later tests.
		store.PlayStore.clear();
	}

	/** Runs the main looper, its clock moving with the real one, until the condition holds or 10 s pass. */
	static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round, so a condition that already holds costs
		// nothing; 1000 rounds of 10 ms bound the wait at 10 s, and a timeout does not fail, so
		// callers assert afterwards.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			// Advances the simulated clock 10 ms and runs whatever became due, such as posted
			// results of background work.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			// The real sleep gives background threads and the server time to progress, keeping the
			// real clock roughly level with the simulated one.
			Thread.sleep(10);
		}
	}

	static FrontEnd launch() throws InterruptedException {
		// setup() takes the activity through create, start and resume, and the MAIN intent with an
		// explicit class makes it start as it would from the launcher.
		final FrontEnd frontEnd = Robolectric.buildActivity(FrontEnd.class,
				new Intent(Intent.ACTION_MAIN).setClassName("com.landrover.officialmagazine", FrontEnd.class.getName())).setup().get();
		// Ends once the intro view is gone, meaning the catalogue is showing, or once a dialog
		// appears, which is the error path the catalogue test needs.
		idleUntil(() -> frontEnd.findViewById(R.id.introFlip).getVisibility() == View.GONE || ShadowAlertDialog.getLatestAlertDialog() != null);
		return frontEnd;
	}

	/** Reads the issue at this position as the read button does, and returns what it started. */
	static Intent read(FrontEnd frontEnd, int position) throws InterruptedException {
		// Selects the issue first, because the read button acts on the issue that is currently
		// open.
		frontEnd.openIssue(position);
		frontEnd.readButton.performClick();
		// A dialog instead of a started activity, such as the resume question or a login panel
		// prompt, also ends the wait.
		idleUntil(() -> shadowOf(frontEnd).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		// Returns null when no activity was started, which tests use to tell that a dialog or
		// panel came instead, and takes the intent off the queue so the next check starts clean.
		return shadowOf(frontEnd).getNextStartedActivity();
	}

	static int left(View view) {
		// getLocationInWindow fills index 0 with x and index 1 with y, measured from the window's
		// origin so that positions in different parents compare.
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[0];
	}

	static int top(View view) {
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1];
	}

	@Test
	public void showsTheCatalogueInEachModeAndKeepsTheChoice() throws Exception {
		final FrontEnd frontEnd = launch();
		// The sample catalogue holds five issues, and each view mode must show all of them.
		assertEquals(5, frontEnd.coverFlow.getAdapter().getCount());
		// Every issue's thumbnail is fetched in the background.
		final java.util.function.BooleanSupplier thumbnails = () -> java.util.Arrays.stream(frontEnd.publicationIndex.entries)
				.allMatch(entry -> new File(ResourceCache.getBookDirectory(entry.id) + "/other/0.thumb." + entry.version).length() > 0);
		// idleUntil cannot fail on a timeout, so the next line checks the condition again to make
		// the test fail.
		idleUntil(thumbnails);
		assertTrue(thumbnails.getAsBoolean());
		// With nothing selected yet, the title shows the first issue.
		assertEquals("Spring Issue", frontEnd.titleView.getText().toString());
		frontEnd.findViewById(R.id.buttonGrid).performClick();
		assertEquals(View.VISIBLE, frontEnd.gridView.getVisibility());
		assertEquals(5, frontEnd.gridView.getAdapter().getCount());
		// A cell shows its title and date beside the cover, its VIEW button below them.
		idleUntil(() -> frontEnd.gridView.getChildCount() > 0 && frontEnd.gridView.getChildAt(0).getHeight() > 0);
		final View cell = frontEnd.gridView.getChildAt(0);
		final View title = cell.findViewById(R.id.item_title), date = cell.findViewById(R.id.item_date);
		// The VIEW button is found as the third child of the row holding the date, then by the id
		// 101 it is given there.
		final android.widget.Button view = (android.widget.Button) ((android.view.ViewGroup) date.getParent()).getChildAt(2).findViewById(101);
		// Checks the layout: the title starts at least 120 px right of the cell's left edge, the
		// date starts below the title's bottom, and the button starts below the date's bottom.
		assertTrue(left(title) >= left(cell) + 120 && top(date) >= top(title) + title.getHeight() && top(view) >= top(date) + date.getHeight());
		assertEquals(frontEnd.getString(R.string.VIEW), view.getText().toString());
		frontEnd.findViewById(R.id.buttonList).performClick();
		assertEquals(5, frontEnd.listView.getAdapter().getCount());
		// The chosen mode is saved to the "Last" preferences under "ViewMode", and the list button
		// stores 3; a second launch must read it back as its screen.
		idleUntil(() -> frontEnd.getSharedPreferences("Last", 0).getInt("ViewMode", 0) == 3);
		assertEquals(3, launch().getCurrentScreen());
	}

	@Test
	public void selectingAnIssueShowsItsTitleAndButtons() throws Exception {
		final FrontEnd frontEnd = launch();
		// Position 3 can only be bought, so buy is enabled and read is not.
		frontEnd.openIssue(3);
		assertEquals("Autumn Issue", frontEnd.titleView.getText().toString());
		assertTrue(frontEnd.buyButton.isEnabled());
		assertFalse(frontEnd.readButton.isEnabled());
		// Position 1 is already available, so read and download are enabled and buy is not.
		frontEnd.openIssue(1);
		assertTrue(frontEnd.readButton.isEnabled());
		assertTrue(frontEnd.downloadButton.isEnabled());
		assertFalse(frontEnd.buyButton.isEnabled());
	}

	@Test
	public void readingStartsPlayerWithTheEditionsExtras() throws Exception {
		final FrontEnd frontEnd = launch();
		frontEnd.openIssue(1);
		// A click on the title opens the issue the same way the read button does.
		frontEnd.titleView.performClick();
		idleUntil(() -> shadowOf(frontEnd).peekNextStartedActivity() != null);
		final Intent intent = shadowOf(frontEnd).getNextStartedActivity();
		assertEquals(Player.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, intent.getIntExtra("paramEditionId", 0));
		// Without a saved last page, reading starts at page 1; edition 102 has 4 pages in all.
		assertEquals(1, intent.getIntExtra("paramPageId", 0));
		assertEquals("demo", intent.getStringExtra("paramProject"));
		assertEquals("issue2", intent.getStringExtra("paramEdition"));
		assertEquals("xml/edition_2.xml", intent.getStringExtra("paramEditionXML"));
		assertEquals(4, intent.getIntExtra("paramAllPages", 0));
	}

	@Test
	public void aLastPageOffersToContinueOrStartOver() throws Exception {
		final FrontEnd frontEnd = launch();
		// Saved last pages are keyed by the edition id as a string, so this gives edition 102 page
		// 2 and makes reading ask first.
		frontEnd.getSharedPreferences("LastPage", 0).edit().putInt("102", 2).commit();
		// The question comes as a dialog, so no activity is started yet and read returns null.
		assertEquals(null, read(frontEnd, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(frontEnd).peekNextStartedActivity() != null);
		assertEquals(2, shadowOf(frontEnd).getNextStartedActivity().getIntExtra("paramPageId", 0));
		// Clears the latest dialog so that the wait in read ends on the new question rather than
		// on the old one.
		ShadowAlertDialog.reset();
		read(frontEnd, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> shadowOf(frontEnd).peekNextStartedActivity() != null);
		assertEquals(1, shadowOf(frontEnd).getNextStartedActivity().getIntExtra("paramPageId", 0));
	}

	/** Offline, Infinity is told so; online, its download marks the issue downloaded in the library. */
	@Test
	public void anHtmlEditionOpensInInfinity() throws Exception {
		final FrontEnd frontEnd = launch();
		// The online flag is set directly, so no network state has to be simulated.
		frontEnd.online = false;
		assertTrue(read(frontEnd, 2).getBooleanExtra("paramOfflineMode", false));
		frontEnd.online = true;
		final Intent intent = read(frontEnd, 2);
		assertEquals(Infinity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://content.example/inf/index.html", intent.getStringExtra("URL"));
		assertNotNull(intent.getStringExtra("local_server"));
		assertEquals(103, intent.getIntExtra("paramEditionId", 0));
		assertFalse(intent.getBooleanExtra("paramOfflineMode", true));
		// Runs Infinity from the very intent the library built, so the download uses the extras it
		// was handed.
		final Infinity infinity = Robolectric.buildActivity(Infinity.class, intent).setup().get();
		infinity.startDownload();
		idleUntil(() -> !infinity.downloading);
		infinity.finish();
		// Hands Infinity's result back as the library would receive it, with 103 matching the
		// edition's id.
		frontEnd.onActivityResult(103, shadowOf(infinity).getResultCode(), shadowOf(infinity).getResultIntent());
		assertTrue(frontEnd.publicationIndex.entries[2].downloaded);
		// A downloaded issue offers delete and no longer offers download.
		assertTrue(frontEnd.deleteButton.isEnabled() && !frontEnd.downloadButton.isEnabled());
	}

	/** Without the server's copy, the cached catalogue decides: none, unreadable or empty. */
	@Test
	public void aMissingBadOrEmptyCatalogueIsReportedAndEndsTheScreen() throws Exception {
		// The catalogue copy that a successful load writes, named by the MD5 hex of
		// "package.dump"; the refresh test checks that it has content.
		final File cache = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "misc/" + Common.md5Hex("package.dump"));
		// The server's copy is taken away for the test.
		final File served = new File("stubs/server/data/package.xml"), away = new File("target/package.xml");
		// With the served catalogue moved away, the activity has to fall back on its cached copy.
		// REPLACE_EXISTING lets a copy left in target by an interrupted run be overwritten.
		java.nio.file.Files.move(served.toPath(), away.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try {
			// The two arrays pair up by index: no cache gives no_package_present, truncated XML
			// gives package_error, and a package with no issues gives package_empty.
			final String[] contents = { null, "<package><issue", "<package/>" };
			final int[] messages = { R.string.no_package_present, R.string.package_error, R.string.package_empty };
			for (int i = 0; i < contents.length; i++) {
				// Deletes first so that the earlier case's file cannot serve the null case.
				cache.delete();
				if (contents[i] != null) {
					// The misc directory may not exist yet on a fresh storage.
					cache.getParentFile().mkdirs();
					try (FileWriter writer = new FileWriter(cache)) {
						writer.write(contents[i]);
					}
				}
				// Clears the previous case's dialog so that launch waits for this case's dialog.
				ShadowAlertDialog.reset();
				final FrontEnd frontEnd = launch();
				final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(frontEnd.getString(messages[i]), shadowOf(dialog).getMessage().toString());
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Runs the finish that the button posts before isFinishing is checked.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				assertTrue(frontEnd.isFinishing());
			}
		} finally {
			// The finally block puts the served catalogue back, because later tests need the
			// server's copy.
			java.nio.file.Files.move(away.toPath(), served.toPath());
		}
	}

	@Test
	public void theLinksOpenTheWebsiteAndTheNewsInTheBrowser() throws Exception {
		final FrontEnd frontEnd = launch();
		frontEnd.findViewById(R.id.buttonWebsite).performClick();
		// The website button and the menu's website item both open AppConfig.websiteUrl.
		assertEquals(com.quavaren.player.config.AppConfig.websiteUrl, shadowOf(frontEnd).getNextStartedActivity().getStringExtra("URL"));
		frontEnd.findViewById(R.id.buttonNews).performClick();
		final Intent news = shadowOf(frontEnd).getNextStartedActivity();
		assertEquals(Browser.class.getName(), news.getComponent().getClassName());
		assertEquals("http://www.brand-journal.example/", news.getStringExtra("URL"));
		// A tap on the intro area opens AppConfig.browserUrl.
		frontEnd.findViewById(R.id.introFlip).performClick();
		assertEquals(com.quavaren.player.config.AppConfig.browserUrl, shadowOf(frontEnd).getNextStartedActivity().getStringExtra("URL"));
		frontEnd.online = false;
		// Offline, the news button starts nothing and only shows the no_internet toast.
		frontEnd.findViewById(R.id.buttonNews).performClick();
		assertEquals(null, shadowOf(frontEnd).getNextStartedActivity());
		assertEquals(frontEnd.getString(R.string.no_internet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshFetchesTheCatalogueAgain() throws Exception {
		final FrontEnd frontEnd = launch();
		final PublicationIndex before = frontEnd.publicationIndex;
		frontEnd.findViewById(R.id.buttonRefresh).performClick();
		// A refresh replaces publicationIndex with a new object, so the wait compares identity and
		// also waits for the loading view to go away.
		idleUntil(() -> frontEnd.publicationIndex != before && frontEnd.loadingView.getVisibility() == View.GONE);
		assertEquals(5, frontEnd.publicationIndex.entries.length);
		// A successful load writes the catalogue dump that the missing-catalogue test falls back
		// on.
		assertTrue(new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "misc/" + Common.md5Hex("package.dump")).length() > 0);
	}

	@Test
	public void aLongPressOnTheTitleMailsTheLastError() throws Exception {
		final FrontEnd frontEnd = launch();
		// The last error is kept in the "LastError" preferences under key "0".
		frontEnd.getSharedPreferences("LastError", 0).edit().putString("0", "page 3 failed").commit();
		frontEnd.titleView.performLongClick();
		// The long press starts a chooser, and the mail intent itself is its EXTRA_INTENT.
		final Intent mail = shadowOf(frontEnd).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("page 3 failed"));
	}

	/** The menu signs up for push messages; the reader's toggle result signs off again. */
	@Test
	public void notificationsAreSwitchedOnFromTheMenuAndOffFromTheReader() throws Exception {
		final FrontEnd frontEnd = launch();
		final org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(frontEnd);
		frontEnd.onCreateOptionsMenu(menu);
		// While notifications are off, the first menu item offers to enable them.
		assertEquals(frontEnd.getString(R.string.notifications_enable), menu.getItem(0).getTitle().toString());
		frontEnd.onOptionsItemSelected(menu.getItem(0));
		// Signing up finishes in the background, and state 1 is what the reader is then handed.
		idleUntil(() -> frontEnd.notificationState == 1);
		assertEquals(1, read(frontEnd, 1).getIntExtra("paramNotifications", 0));
		// Result code 1000005 with the edition id in "id" is the reader's toggle result, which
		// moves the state to 2.
		shadowOf(frontEnd).receiveResult(new Intent(frontEnd, Player.class), 1000005, new Intent().putExtra("id", 102));
		idleUntil(() -> frontEnd.notificationState == 2);
		assertEquals(2, frontEnd.notificationState);
	}

	@Test
	public void aLongPressHidesAnIssueFromTheListUntilItIsShownAgain() throws Exception {
		final FrontEnd frontEnd = launch();
		frontEnd.findViewById(R.id.buttonList).performClick();
		// populateItems creates the list's row views, so that row 1 exists to be long-pressed.
		shadowOf(frontEnd.listView).populateItems();
		final View row = frontEnd.listView.getChildAt(1);
		frontEnd.listView.getOnItemLongClickListener().onItemLongClick(frontEnd.listView, row, 1, row.getId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		frontEnd.findViewById(R.id.buttonList).performClick();
		// After the hide is confirmed, the list shows 4 of the 5 issues.
		assertEquals(4, frontEnd.listView.getAdapter().getCount());
		frontEnd.findViewById(R.id.buttonGrid).performClick();
		// The grid still holds the hidden issue and shows it as visible, so it can be selected
		// there.
		assertTrue(((com.quavaren.player.grid.GridItem) frontEnd.coverAdapter.getItem(1)).isVisible());
		// Selecting the hidden edition 102 asks whether to show it again, and confirming brings
		// the list back to 5.
		frontEnd.setSelected(102);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		frontEnd.findViewById(R.id.buttonList).performClick();
		assertEquals(5, frontEnd.listView.getAdapter().getCount());
		frontEnd.findViewById(R.id.buttonCoverFlow).performClick();
		frontEnd.openIssue(2);
		// In cover flow mode, a long press acts on the issue that is open, here position 2.
		frontEnd.coverFlow.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(frontEnd.publicationIndex.entries[2].hidden);
	}

	static void login(FrontEnd frontEnd, String user, String password) throws InterruptedException {
		// Opens the login panel before its fields are filled.
		frontEnd.findViewById(R.id.buttonUserLibrary).performClick();
		frontEnd.usernameField.setText(user);
		frontEnd.passwordField.setText(password);
		frontEnd.findViewById(R.id.buttonLogin).performClick();
		// && binds tighter than ||, so the wait ends when both progress and loading views are
		// gone, or as soon as any dialog shows.
		idleUntil(() -> frontEnd.progressView.getVisibility() == View.GONE && frontEnd.loadingView.getVisibility() == View.GONE
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	/** A user's login opens their library, kept for the next start; bad or empty ones say so. */
	@Test
	public void theAppLoginOpensTheUsersLibrary() throws Exception {
		final FrontEnd frontEnd = launch();
		login(frontEnd, "guest", "guest123");
		// The guest's library holds the single edition 101, and it replaces the five-issue
		// catalogue.
		idleUntil(() -> frontEnd.publicationIndex.entries.length == 1);
		assertEquals(101, frontEnd.publicationIndex.entries[0].id);
		assertEquals(View.GONE, frontEnd.loginPanel.getVisibility());
		// A new launch starts again with the user's one-issue library, so the login is kept.
		final FrontEnd next = launch();
		idleUntil(() -> next.publicationIndex != null && next.publicationIndex.entries.length == 1);
		assertEquals(1, next.publicationIndex.entries.length);
	}

	@Test
	public void emptyOrBadCredentialsAndAnEmptyLibraryAreReported() throws Exception {
		final FrontEnd frontEnd = launch();
		// Empty fields are rejected with the same message as a wrong password.
		login(frontEnd, "", "");
		assertEquals(frontEnd.getString(R.string.invalid_credentials), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		login(frontEnd, "guest", "wrong");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(frontEnd.getString(R.string.invalid_credentials), shadowOf(dialog).getMessage().toString());
		// The negative button clears the password and leaves the login panel open for another try.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", frontEnd.passwordField.getText().toString());
		assertEquals(View.VISIBLE, frontEnd.loginPanel.getVisibility());
		ShadowAlertDialog.reset();
		login(frontEnd, "newbie", "welcome1");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A user with no issues is told so, and the positive button opens AppConfig.marketUrl as
		// the intent's data.
		assertEquals(frontEnd.getString(R.string.empty_library_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(com.quavaren.player.config.AppConfig.marketUrl, shadowOf(frontEnd).getNextStartedActivity().getDataString());
	}

	/** A locked issue opens with its PIN only. */
	@Test
	public void aLockedIssueAsksForItsPin() throws Exception {
		final FrontEnd frontEnd = launch();
		// The locked issue at position 4 shows the login panel for its PIN instead of starting the
		// reader.
		assertEquals(null, read(frontEnd, 4));
		assertEquals(View.VISIBLE, frontEnd.loginPanel.getVisibility());
		frontEnd.passwordField.setText("abc");
		frontEnd.findViewById(R.id.buttonUnlock).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog notANumber = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(frontEnd.getString(R.string.invalid_password), shadowOf(notANumber).getMessage().toString());
		frontEnd.passwordField.setText("999");
		frontEnd.findViewById(R.id.buttonUnlock).performClick();
		// The wrong number gives the same message in a new dialog, so the wait compares the
		// dialog's identity.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != notANumber);
		assertEquals(frontEnd.getString(R.string.invalid_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 105, the edition's own id, is the PIN this issue accepts.
		frontEnd.passwordField.setText("105");
		frontEnd.findViewById(R.id.buttonUnlock).performClick();
		idleUntil(() -> shadowOf(frontEnd).peekNextStartedActivity() != null);
		assertEquals(105, shadowOf(frontEnd).getNextStartedActivity().getIntExtra("paramEditionId", 0));
	}

	/** After the app login, an issue with its own login URL checks the user for that issue. */
	@Test
	public void anIssueBehindALoginChecksTheUserForIt() throws Exception {
		final FrontEnd frontEnd = launch();
		login(frontEnd, "reader", "secret");
		frontEnd.online = false;
		// Position 0 has its own login, so reading it shows the panel and starts nothing.
		assertEquals(null, read(frontEnd, 0));
		frontEnd.findViewById(R.id.buttonUnlock).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Offline, the issue login cannot be checked and is refused with its own message.
		assertEquals(frontEnd.getString(R.string.authentication_in_offline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		frontEnd.online = true;
		frontEnd.usernameField.setText("reader");
		frontEnd.passwordField.setText("secret");
		frontEnd.findViewById(R.id.buttonUnlock).performClick();
		idleUntil(() -> shadowOf(frontEnd).peekNextStartedActivity() != null);
		assertEquals(101, shadowOf(frontEnd).getNextStartedActivity().getIntExtra("paramEditionId", 0));
	}

	/** The options menu: view mode, Tools with the last login reply, website. */
	@Test
	public void theOptionsMenuChangesTheViewAndOpensToolsAndTheWebsite() throws Exception {
		final FrontEnd frontEnd = launch();
		final org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(frontEnd);
		frontEnd.onCreateOptionsMenu(menu);
		// Menu item 3 switches the screen to mode 2.
		frontEnd.onOptionsItemSelected(menu.findItem(3));
		assertEquals(2, frontEnd.getCurrentScreen());
		frontEnd.onOptionsItemSelected(menu.findItem(4));
		final Intent tools = shadowOf(frontEnd).getNextStartedActivity();
		assertEquals(Tools.class.getName(), tools.getComponent().getClassName());
		// Tools receives the reply of the last login as "authResponse".
		assertTrue(tools.hasExtra("authResponse"));
		frontEnd.onOptionsItemSelected(menu.findItem(5));
		assertEquals(com.quavaren.player.config.AppConfig.websiteUrl, shadowOf(frontEnd).getNextStartedActivity().getStringExtra("URL"));
	}

	/** The store stand-in sells nothing: buying ends unpaid and the issue stays for sale. */
	@Test
	public void buyingAPaidIssueEndsUnpaid() throws Exception {
		final FrontEnd frontEnd = launch();
		// Buying needs the billing helper, which is set up in the background after launch.
		idleUntil(() -> frontEnd.billingHelper != null && frontEnd.loadingView.getVisibility() == View.GONE);
		frontEnd.openIssue(3);
		frontEnd.buyButton.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Without a completed purchase, the issue keeps status 3 and no purchase data.
		assertEquals(3, frontEnd.publicationIndex.entries[3].status);
		assertEquals(null, frontEnd.publicationIndex.entries[3].purchaseData);
		// Turning billing off reports it in a dialog.
		frontEnd.disableBilling();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Google Play In-App Billing Service Not Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A purchase the store reports counts only when its signature checks out; here none can. */
	@Test
	public void anUnverifiedPurchaseLeavesTheIssueForSale() throws Exception {
		// Recorded before launch, so the first inventory query reports the purchase.
		store.PlayStore.recordPurchase("issue_104", "{\"productId\":\"issue_104\"}", "c2lnbmF0dXJl");
		final FrontEnd frontEnd = launch();
		idleUntil(() -> frontEnd.billingHelper != null);
		final com.quavaren.player.error.Purchase[] reported = new com.quavaren.player.error.Purchase[1];
		// Captures the reported purchase and still forwards the result to the activity's own
		// listener, so the activity handles the inventory as usual.
		frontEnd.billingHelper.queryInventory((result, inventory) -> {
			reported[0] = inventory.getPurchase("issue_104");
			frontEnd.inventoryListener.onQueryInventoryFinished(result, inventory);
		});
		idleUntil(() -> reported[0] != null);
		assertFalse(FrontEnd.verifyPurchase(reported[0]));
		assertEquals(3, frontEnd.publicationIndex.entries[3].status);
	}

	/** Downloads the issue at this position with the download button, to its summary. */
	static void download(FrontEnd frontEnd, int position) throws InterruptedException {
		frontEnd.openIssue(position);
		frontEnd.downloadButton.performClick();
		// The wait ends at once unless downloading is already true when the click returns.
		idleUntil(() -> !frontEnd.downloading);
	}

	@Test
	public void anIssueIsDownloadedWithItsSummaryAndDeletedAgain() throws Exception {
		final FrontEnd frontEnd = launch();
		download(frontEnd, 1);
		// A complete download ends with download_message_end followed by a summary in parentheses.
		assertTrue(shadowOf(frontEnd.downloadDialog).getMessage().toString().startsWith(frontEnd.getString(R.string.download_message_end) + " ("));
		assertTrue(new File(FrontEnd.getXmlPath(102)).length() > 0);
		// Page 4, the edition's last, must be on disk.
		assertTrue(new File(ResourceCache.getBookDirectory(102) + "/" + Common.pageFileName(4)).length() > 0);
		assertTrue(frontEnd.publicationIndex.entries[1].downloaded);
		// Offline, the reader opens the downloaded copy.
		ShadowAlertDialog.reset();
		final Intent reader = read(frontEnd, 1);
		// With no active network, the reader has to use the downloaded copy and must not download.
		shadowOf((android.net.ConnectivityManager) frontEnd.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final Player player = Robolectric.buildActivity(Player.class, reader).setup().get();
		PlayerTest.idleUntil(() -> ((android.widget.TextView) player.findViewById(R.id.textStatus)).getText().toString().equals("1 of 4"));
		assertFalse(Player.allowDownload);
		assertEquals("1 of 4", ((android.widget.TextView) player.findViewById(R.id.textStatus)).getText().toString());
		frontEnd.openIssue(1);
		assertTrue(frontEnd.deleteButton.isEnabled());
		frontEnd.deleteButton.performClick();
		// Confirming the delete removes the edition XML and swaps the buttons back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(new File(FrontEnd.getXmlPath(102)).exists());
		assertTrue(frontEnd.downloadButton.isEnabled());
		assertFalse(frontEnd.deleteButton.isEnabled());
	}

	@Test
	public void aMissingPageMakesThePartialSummaryAndCancelStops() throws Exception {
		// The issue has no copy from an earlier test, whose reader keeps its edition XML.
		Common.deleteRecursively(new File(ResourceCache.getBookDirectory(102)));
		final FrontEnd frontEnd = launch();
		// Edition 102 has 4 pages, so asking for 5 leaves page 5 unfetchable and gives the partial
		// summary.
		frontEnd.publicationIndex.entries[1].pageCount = 5;
		download(frontEnd, 1);
		assertTrue(shadowOf(frontEnd.downloadDialog).getMessage().toString().startsWith(frontEnd.getString(R.string.download_message_partially_end)));
		// Only a complete download marks the issue downloaded.
		assertFalse(frontEnd.publicationIndex.entries[1].downloaded);
		frontEnd.openIssue(0);
		frontEnd.downloadButton.performClick();
		// Cancels at once through the progress dialog's negative button.
		frontEnd.downloadDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		assertEquals(frontEnd.getString(R.string.download_canceled), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// A refresh after the cancel loads the catalogue.
		idleUntil(() -> !frontEnd.downloading);
		final PublicationIndex before = frontEnd.publicationIndex;
		frontEnd.findViewById(R.id.buttonRefresh).performClick();
		// A refresh after the cancel must still replace the catalogue.
		idleUntil(() -> frontEnd.publicationIndex != before && frontEnd.loadingView.getVisibility() == View.GONE);
		assertTrue(frontEnd.publicationIndex != before);
	}

	/** The reader's "download all" result fetches every issue not downloaded yet; the unbought one fails, and so does an HTML edition without its copy. */
	@Test
	public void downloadAllFetchesEveryIssueButTheUnboughtOne() throws Exception {
		final FrontEnd frontEnd = launch();
		final String url = frontEnd.publicationIndex.entries[2].url;
		// Points the HTML edition at a page the server does not have, so its copy fails.
		frontEnd.publicationIndex.entries[2].url = url.replace("index", "missing");
		// All five issues are counted, because none are downloaded at the start of this run.
		assertEquals(frontEnd.getString(R.string.download_all_title) + " (5 of 5)", downloadAll(frontEnd));
		assertTrue(frontEnd.publicationIndex.entries[0].downloaded && frontEnd.publicationIndex.entries[1].downloaded && frontEnd.publicationIndex.entries[4].downloaded);
		// Position 3 is unbought and position 2 failed, so neither is marked downloaded.
		assertFalse(frontEnd.publicationIndex.entries[3].downloaded || frontEnd.publicationIndex.entries[2].downloaded);
		// The rich edition's pictures and gallery photos.
		assertTrue(new File(ResourceCache.getBookDirectory(101) + "/pictures").list().length > 0);
		assertTrue(new File(ResourceCache.getBookDirectory(101) + "/PhotoGallery").list().length > 0);
		// The HTML edition's copy, fetched by the next one, counts as downloaded, and the one after leaves it alone.
		frontEnd.publicationIndex.entries[2].url = url;
		// Only positions 2 and 3 are still missing, which gives 2 of 2; after that only the
		// unbought 3 remains, which gives 1 of 1.
		assertEquals(frontEnd.getString(R.string.download_all_title) + " (2 of 2)", downloadAll(frontEnd));
		assertTrue(new File(ResourceCache.getBookDirectory(103) + "/inf").list().length > 0);
		frontEnd.openIssue(2);
		assertTrue(frontEnd.deleteButton.isEnabled() && !frontEnd.downloadButton.isEnabled());
		assertEquals(frontEnd.getString(R.string.download_all_title) + " (1 of 1)", downloadAll(frontEnd));
	}

	/** Runs download all to its end and gives the dialog's title. */
	static String downloadAll(FrontEnd frontEnd) throws InterruptedException {
		final AlertDialog before = frontEnd.downloadDialog;
		// Result code 1000002 is the reader's request to download everything.
		frontEnd.onActivityResult(101, 1000002, null);
		// Every run here includes the unbought issue, which fails, so the run ends on the partial
		// message the wait looks for, shown in a new dialog.
		idleUntil(() -> frontEnd.downloadDialog != before && shadowOf(frontEnd.downloadDialog).getMessage().toString().startsWith(frontEnd.getString(R.string.download_message_partially_end)));
		return shadowOf(frontEnd.downloadDialog).getTitle().toString();
	}

	/** The push backend refuses to sign off an id it never had: notifications stay on. */
	@Test
	public void aRefusedSignOffKeepsNotificationsOn() throws Exception {
		// A stored registration id makes the activity start with notifications on, state 1.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("GCM", 0).edit().putString("gcm_reg_id", "unknown-id").commit();
		final FrontEnd frontEnd = launch();
		assertEquals(1, frontEnd.notificationState);
		frontEnd.toggleNotifications();
		// The failed sign-off is only logged, so the wait watches the log.
		idleUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("eDitionPlayer.Player").stream().anyMatch(log -> log.msg.equals("GCM unregister failed.")));
		assertEquals(1, frontEnd.notificationState);
	}
}

/*
 * Robolectric tests that drive the reader activity Player on the four-page sample edition 102
 * through its toolbar, touch handler, menus, saved preferences and activity result. Most tests
 * start it with open, which waits until the status label shows the requested page and then
 * settles. settle advances the main looper in small steps with short real sleeps, so work on other
 * threads can post back before the next assertion. touch builds multi-pointer events and hands
 * them straight to Player.onTouch for the shown page; tap and swipe wrap it with Player.cancelled
 * raised. Assertions mostly read the "N of 4" label.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The reader's jobs on the four-page sample edition, through its own views. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	@Before
	public void startServer() {
		// Runs before every test, so each activity built below starts with the test server already
		// running.
		TestServer.start();
	}

	/**
	 * The class name is set on the intent so that the built activity's component is Player under
	 * the app's package; the trailing space in the awaited prefix matches "2 " for page 2 and not
	 * a longer number that merely starts with 2.
	 */
	static Player open(int startPage) throws InterruptedException {
		final Player player = Robolectric.buildActivity(Player.class, PlayerTest.edition(102, "xml/edition_2.xml", "issue2", 4)
				.putExtra("paramPageId", startPage).setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> label(player).startsWith(startPage + " "));
		settle();
		return player;
	}

	/**
	 * The label reads as "page of total", for example "3 of 4", which is what every test compares
	 * against.
	 */
	static String label(Player player) {
		return ((TextView) player.findViewById(R.id.textStatus)).getText().toString();
	}

	/** Lets the page animations and loaders finish. */
	static void settle() throws InterruptedException {
		// Each call advances 100 × 20 ms = 2 s of looper time; the 5 ms real sleeps, about half a
		// second in all, let loader threads finish and post back.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

	/**
	 * Settling after the click lets the page turn finish before the caller reads the label.
	 */
	static void click(Player player, int id) throws InterruptedException {
		player.findViewById(id).performClick();
		settle();
	}

	@Test
	public void opensAtTheGivenStartPage() throws Exception {
		assertEquals("2 of 4", label(open(2)));
	}

	@Test
	public void theToolbarTurnsPagesAndTheEndsResist() throws Exception {
		// From page 1, Prev stays on 1 and, after Last reaches 4, Next stays on 4: both ends hold.
		final Player player = open(1);
		click(player, R.id.buttonPrev);
		assertEquals("1 of 4", label(player));
		click(player, R.id.buttonNext);
		assertEquals("2 of 4", label(player));
		click(player, R.id.buttonLast);
		assertEquals("4 of 4", label(player));
		click(player, R.id.buttonNext);
		assertEquals("4 of 4", label(player));
		click(player, R.id.buttonFirst);
		assertEquals("1 of 4", label(player));
	}

	@Test
	public void theBarsHideByThemselves() throws Exception {
		final Player player = open(1);
		final View header = player.findViewById(R.id.header);
		// Up to 40 settles, 80 s of looper time, stopping as soon as the header is no longer
		// visible; either GONE or INVISIBLE is accepted.
		for (int i = 0; i < 40 && header.getVisibility() == View.VISIBLE; i++) {
			settle();
		}
		assertEquals(View.GONE == header.getVisibility() || View.INVISIBLE == header.getVisibility(), true);
	}

	@Test
	public void backReturnsTheEditionAndKeepsItsLastPage() throws Exception {
		final Player player = open(1);
		click(player, R.id.buttonNext);
		click(player, R.id.buttonBack);
		// The last page is stored under the edition id as a string key, here "102" → 2, and may be
		// written after Back returns, hence the wait.
		PlayerTest.idleUntil(() -> player.getSharedPreferences("LastPage", 0).getInt("102", 0) == 2);
		assertEquals(2, player.getSharedPreferences("LastPage", 0).getInt("102", 0));
		assertEquals(1000099, shadowOf(player).getResultCode());
		assertEquals(102, shadowOf(player).getResultIntent().getIntExtra("id", 0));
	}

	@Test
	public void theContentsButtonListsTheEntriesAndGoesToOne() throws Exception {
		final Player player = open(1);
		assertTrue(player.findViewById(R.id.buttonTOC).isEnabled());
		// Selecting context item 3 is expected to land on page 3, with the contents button enabled
		// beforehand.
		player.onContextItemSelected(new RoboMenuItem(3));
		settle();
		assertEquals("3 of 4", label(player));
	}

	@Test
	public void rotationKeepsThePage() throws Exception {
		final ActivityController<Player> controller = Robolectric.buildActivity(Player.class, PlayerTest.edition(102, "xml/edition_2.xml", "issue2", 4)
				.putExtra("paramPageId", 2).setClassName("com.landrover.officialmagazine", Player.class.getName())).setup();
		final Player player = controller.get();
		PlayerTest.idleUntil(() -> label(player).startsWith("2 "));
		settle();
		// Adding the landscape qualifier and applying the change keeps the same Player instance,
		// whose shown page must keep both its number and its image.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		settle();
		assertEquals("2 of 4", label(player));
		assertTrue(player.pageViews[player.pageAnimator.getDisplayedChild()].getDrawable() != null);
	}

	/** Every turn, past the ends too, shows its page's image (a colour a page) at the fit scale. */
	@Test
	public void everyTurnShowsItsPage() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		final Player player = open(2);
		// One colour a page, picked by the label's page number minus one: "3 of 4" splits to "3"
		// and reads colours[2]. From page 2 the clicks give 3, 4, 4 (the end holds), 3, 2, 3.
		final int[] colours = {0xFF6A1B9A, 0xFF00838F, 0xFF00695C, 0xFFF9A825};
		for (int id : new int[] {R.id.buttonNext, R.id.buttonNext, R.id.buttonNext, R.id.buttonPrev, R.id.buttonPrev, R.id.buttonNext}) {
			click(player, id);
			final android.widget.ImageView shown = player.pageViews[player.pageAnimator.getDisplayedChild()];
			final android.graphics.Bitmap image = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
			assertEquals(label(player), colours[Integer.parseInt(label(player).split(" ")[0]) - 1], image.getPixel(1, 1));
			// The shown image's matrix x scale must equal the fit scale within 0.001, so no turn
			// leaves a zoom behind.
			assertEquals(Player.minScale, com.quavaren.player.util.Common.getMatrixValue(shown.getImageMatrix(), android.graphics.Matrix.MSCALE_X), 0.001f);
			assertTrue(Player.minScale > 0 && Player.minScale < 10);
		}
	}

	/** Touch events on the shown page; Player.cancelled stops the watchdog's sleeps, which move the test clock. */
	static void touch(Player player, int action, float... xy) {
		// xy holds x, y pairs, one pointer per pair: four values give two pointers with ids 0 and
		// 1.
		final android.view.MotionEvent.PointerProperties[] properties = new android.view.MotionEvent.PointerProperties[xy.length / 2];
		final android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new android.view.MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both the current uptime; after the pointers come meta state
		// 0, button state 0, precisions 1 and 1, device 0, edge flags 0, source 0 and flags 0.
		final long now = android.os.SystemClock.uptimeMillis();
		// The event goes straight to onTouch with the displayed page view, not through view
		// dispatch.
		player.onTouch(player.pageViews[player.pageAnimator.getDisplayedChild()],
				android.view.MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Down and up at one point with no move between make a tap; two in a row make a double tap.
	 */
	static void tap(Player player, float x, float y) {
		Player.cancelled = true;
		touch(player, android.view.MotionEvent.ACTION_DOWN, x, y);
		touch(player, android.view.MotionEvent.ACTION_UP, x, y);
		Player.cancelled = false;
	}

	/**
	 * A swipe is only down and up at height 200, with no move events between.
	 */
	static void swipe(Player player, float fromX, float toX) throws InterruptedException {
		Player.cancelled = true;
		touch(player, android.view.MotionEvent.ACTION_DOWN, fromX, 200);
		touch(player, android.view.MotionEvent.ACTION_UP, toX, 200);
		Player.cancelled = false;
		settle();
	}

	@Test
	public void swipesAndEdgeTapsTurnPages() throws Exception {
		final Player player = open(2);
		// A leftward swipe goes forward, 2 to 3; a rightward one goes back.
		swipe(player, 300, 20);
		assertEquals("3 of 4", label(player));
		swipe(player, 20, 300);
		assertEquals("2 of 4", label(player));
		// Taps 10 px inside the right edge at half height go forward; 10 px from the left edge,
		// back.
		tap(player, player.viewWidth - 10, player.viewHeight / 2);
		settle();
		assertEquals("3 of 4", label(player));
		tap(player, 10, player.viewHeight / 2);
		settle();
		assertEquals("2 of 4", label(player));
	}

	/** On the rich edition, page 3 is page 2's sub-page: an upward swipe goes down to it, a downward one back. */
	@Test
	public void verticalSwipesGoToTheSubPageAndBack() throws Exception {
		// Edition 101, the rich sample, built directly so it can open on page 2, which has a
		// sub-page.
		final Player player = Robolectric.buildActivity(Player.class, PlayerTest.edition(101, "xml/edition_1.xml", "issue1", 4)
				.putExtra("paramPageId", 2).setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> label(player).startsWith("2 "));
		settle();
		// Each pair is a start and end height at x 160: 350 → 60 is upward and expects page 3, 60
		// → 350 expects page 2 again.
		for (float[] move : new float[][] {{350, 60}, {60, 350}}) {
			Player.cancelled = true;
			touch(player, android.view.MotionEvent.ACTION_DOWN, 160, move[0]);
			touch(player, android.view.MotionEvent.ACTION_UP, 160, move[1]);
			Player.cancelled = false;
			settle();
			assertEquals(move[0] > move[1] ? "3 of 4" : "2 of 4", label(player));
		}
	}

	static float scale(Player player) {
		// The current zoom is read as the x scale of pageMatrix3.
		return com.quavaren.player.util.Common.getMatrixValue(player.pageMatrix3, android.graphics.Matrix.MSCALE_X);
	}

	/** A double tap zooms in; a pinch stops at four times the fit scale, and below the fit it springs back. */
	@Test
	public void doubleTapAndPinchZoomWithinTheLimits() throws Exception {
		final Player player = open(2);
		// The scale right after opening is the fit scale both limits are measured from.
		final float fit = scale(player);
		tap(player, 160, 260);
		tap(player, 160, 260);
		assertTrue(scale(player) > fit);
		for (float spread : new float[] {10, 1000}) {
			// From fingers 141 px apart to 14 px, or to 1414 px.
			Player.cancelled = true;
			touch(player, android.view.MotionEvent.ACTION_DOWN, 150, 250);
			touch(player, android.view.MotionEvent.ACTION_POINTER_DOWN, 150, 250, 250, 350);
			touch(player, android.view.MotionEvent.ACTION_MOVE, 150, 250, 150 + spread, 250 + spread);
			touch(player, android.view.MotionEvent.ACTION_POINTER_UP, 150, 250, 150 + spread, 250 + spread);
			Player.cancelled = false;
			// A spread of 10 shrinks the finger gap tenfold, so the scale falls below fit and
			// returns to fit; a spread of 1000 grows it tenfold and stops at 4 × fit.
			assertEquals(spread > 100 ? 4 * fit : fit, scale(player), 0.01f);
		}
		// The finer page image the zoom asked for arrives before the next test.
		settle();
	}

	/** The navigation strip holds a thumbnail a page; a tap goes there and marks it. */
	@Test
	public void theThumbnailStripGoesToAPage() throws Exception {
		final Player player = open(1);
		// Options item 100000005 shows the thumbnail strip, one child per page.
		player.onOptionsItemSelected(new RoboMenuItem(100000005));
		settle();
		assertEquals(4, player.thumbStrip.getChildCount());
		player.thumbStrip.getChildAt(2).performClick();
		settle();
		assertEquals("3 of 4", label(player));
		// The chosen thumbnail is fully opaque and the others stay at 0.6.
		assertEquals(1.0f, player.thumbStrip.getChildAt(2).getAlpha(), 0);
		assertEquals(0.6f, player.thumbStrip.getChildAt(0).getAlpha(), 0.01f);
	}

	/** On a screen whose thumbnails are wider than half a page, the strip of a two-page spread still fills. */
	@Test
	public void aSpreadsStripFillsWithWideThumbnails() throws Exception {
		// A very large landscape screen at mdpi, where dp and px are equal, makes each thumbnail
		// wider than half a page of the rich edition's spread.
		RuntimeEnvironment.setQualifiers("w3000dp-h2800dp-land-mdpi");
		final Player player = PlayerMediaTest.openRich();
		player.onOptionsItemSelected(new RoboMenuItem(100000005));
		settle();
		assertEquals(4, player.thumbStrip.getChildCount());
	}

	/** A paid edition without a receipt closes the reader; an edition over its device limit says so. */
	@Test
	public void refusedEditionsCloseOrWarn() throws Exception {
		// Edition 104 has no receipt, so the activity finishes on its own.
		final Player paid = Robolectric.buildActivity(Player.class, PlayerTest.edition(104, "xml/edition_4.xml", "issue4", 2)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> paid.isFinishing());
		assertTrue(paid.isFinishing());
		final Player limited = Robolectric.buildActivity(Player.class, PlayerTest.edition(106, "xml/edition_limit.xml", "issue4", 2)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Edition 106 keeps the activity open but shows the device-limit message as the latest
		// dialog.
		assertEquals(limited.getString(R.string.max_ipp_restriction), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A failed fetch of the edition counts as being offline. */
	@Test
	public void aMissingEditionIsReportedUnavailable() throws Exception {
		// xml/none.xml cannot be fetched, and the dialog shown carries the offline message.
		final Player player = Robolectric.buildActivity(Player.class, PlayerTest.edition(107, "xml/none.xml", "issue4", 2)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.unavailable_offline), shadowOf(dialog).getMessage().toString());
	}
}

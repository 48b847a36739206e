package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;
import com.quavaren.player.element.ElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rich edition's element page: links, pictures, galleries, text box and arrows. */
@RunWith(RobolectricTestRunner.class)
public class PlayerElementsTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	@org.junit.After
	public void closeReaders() {
		new PlayerMediaTest().closeReaders();
	}

	/** Lets the clock run until the condition holds: the page's turn, mount and layout need it. */
	static void settleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 30 rounds. Each settle moves the main looper 2 s, so this allows up to 60 s of
		// test clock. It returns quietly when the condition never holds, and the caller's asserts
		// then report the failure.
		for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
			PlayerJobsTest.settle();
		}
	}

	/** The rich edition turned from its first page to its second. */
	static Player openPage2() throws InterruptedException {
		final Player player = PlayerMediaTest.openRich();
		player.goToPage(2, false, 0);
		PlayerJobsTest.settle();
		return player;
	}

	/**
	 * Turns the checked IllegalAccessException into an AssertionError, so the lookup can run
	 * inside a BooleanSupplier lambda, which may not throw checked exceptions.
	 */
	static Object get(java.lang.reflect.Field field, Object of) {
		try {
			return field.get(of);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the link with this id where it is drawn. */
	static void tapLink(Player player, int id) throws InterruptedException {
		final float[] at = linkPoint(player, id);
		PlayerJobsTest.tap(player, at[0], at[1]);
	}

	/** The middle of the link with this id on the screen. */
	static float[] linkPoint(Player player, int id) throws InterruptedException {
		// views and choices are read as parallel lists, where index i of one matches index i of
		// the other. The wait keeps the loop from running over an empty list.
		PlayerTest.idleUntil(() -> player.elementList.views.size() > 0);
		for (int i = 0; i < player.elementList.views.size(); i++) {
			if (player.elementList.choices.get(i) instanceof com.quavaren.player.model.LinkOptions
					&& ((com.quavaren.player.model.LinkOptions) player.elementList.choices.get(i)).getSelected() == id) {
				final com.quavaren.player.model.LinkOptions link = (com.quavaren.player.model.LinkOptions) player.elementList.choices.get(i);
				final android.widget.RelativeLayout.LayoutParams margins = (android.widget.RelativeLayout.LayoutParams) ((View) player.elementList.views.get(i)).getLayoutParams();
				// currentPage counts from 1 and pageSampleSizes from 0. A page decoded at sample
				// size 2 is drawn at half the base scale.
				final float scale = Player.getBaseScale() / Player.pageSampleSizes[Player.currentPage - 1];
				// right and bottom are halved and added to left and top before scaling. With left
				// 100, right 40, scale 0.5 and leftMargin 10: (100 + 20) * 0.5 + 10 = 70.
				return new float[] {(link.left + link.right / 2f) * scale + margins.leftMargin, (link.top + link.bottom / 2f) * scale + margins.topMargin};
			}
		}
		throw new AssertionError("no link " + id);
	}

	/** Links of each family on the element page: web page, mail, sound, another page, another publication; each shows the icon its link style names. */
	@Test
	public void linksRunTheirActions() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		final java.lang.reflect.Field icon = com.quavaren.player.element.RectLinkView.class.getDeclaredField("linkIcon");
		icon.setAccessible(true);
		// The pixel check below only holds once the icon has been replaced by its 24-pixel-wide
		// bitmap.
		settleUntil(() -> ((android.graphics.Bitmap) get(icon, player.elementList.views.get(0))).getWidth() == 24);
		assertEquals(0xFF2196F3, ((android.graphics.Bitmap) icon.get(player.elementList.views.get(0))).getPixel(1, 1));
		// ShadowMediaPlayer needs media info for a data source before it can play it. The very
		// long duration keeps the sound playing until the check after link 17.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(player.audioItems.bitmaps[0].getAudioUrl()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000000000, 0));
		tapLink(player, 12);
		final Intent web = shadowOf(player).getNextStartedActivity();
		assertEquals(Browser.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL").startsWith("http://www.brand-journal.example/"));
		tapLink(player, 13);
		// The mail link starts a chooser, and the mail intent itself travels in its EXTRA_INTENT.
		final Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		tapLink(player, 17);
		PlayerJobsTest.settle();
		assertTrue(Player.mediaPlayer.isPlaying());
		// Turning to page 4 must also stop the sound that link 17 started.
		tapLink(player, 11);
		PlayerJobsTest.settle();
		assertEquals("4 of 4", PlayerJobsTest.label(player));
		assertTrue(!Player.mediaPlayer.isPlaying());
		// Link 19 is tapped after the return to page 1.
		player.goToPage(1, false, 0);
		PlayerJobsTest.settle();
		tapLink(player, 19);
		// The link to another publication closes the reader with this result code, naming edition
		// 102 and page 2.
		assertEquals(1000003, shadowOf(player).getResultCode());
		assertEquals(102, shadowOf(player).getResultIntent().getIntExtra("open", 0));
		assertEquals(2, shadowOf(player).getResultIntent().getIntExtra("page", 0));
	}

	/** The exitpubl link, which has no value, leaves the publication. */
	@Test
	public void theLeaveLinkClosesTheReader() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		tapLink(player, 20);
		assertTrue(player.isFinishing());
		assertEquals(1000004, shadowOf(player).getResultCode());
	}

	/** A copy of the rich edition: its picture 21 preloads, the server lacks its picture 29, its mail link names no address. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void preloadedPicturesLoadAndMissingOnesCanBeAskedForAgain() throws Exception {
		// Edits the sample XML for edition 193. Picture 21 gets preload="true", picture 29 points
		// at a request the server does not answer, and the mail link loses its value.
		EditionParserTest.cache(193, EditionParserTest.sample().replace("id=21\"", "id=21\" preload=\"true\"")
				.replace("<eDition_gallery id=\"31\"", "<eDition_png id=\"29\" x=\"20\" y=\"800\" w=\"100\" h=\"100\" goToStats=\"0\" dat=\"requests/picture.asp?id=29\"/><eDition_gallery id=\"31\"")
				.replace(" value=\"support@mailhost.example?subject=Hello\"", ""));
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Versions", 0).edit().putInt("193", 1).commit();
		final Player player = PlayerMediaTest.openRich(193);
		final int slot = Player.getDisplayedChild();
		// Waits on the displayed slot's completion reaching 2.
		settleUntil(() -> player.pageCompletion[slot] == 2);
		assertEquals(2, Player.elements.bitmaps[Player.elements.indexOfPage(21)].status);
		// Status 0 marks picture 29 as not loaded, so it can be asked for again.
		assertEquals(0, Player.elements.bitmaps[Player.elements.indexOfPage(29)].status);
		tapLink(player, 13);
		// A mail link with no address starts nothing.
		assertEquals(null, shadowOf(player).getNextStartedActivity());
	}

	/** The load waiters add their step to the slot's load only once every load they wait for is counted. */
	@Test
	public void loadWaitersWaitForAllTheirLoads() throws Exception {
		final Player player = Player.editionParser(org.robolectric.RuntimeEnvironment.getApplication());
		Player.finished = false;
		player.pageCompletion = new int[1];
		player.photoGalleryLoads = new int[1];
		player.swipeGalleryLoads = new int[1];
		// Each waiter is built to wait for 2 loads in slot 0.
		awaitsTwoLoads(player, new WaitAndIncrementTask(player, 2, 0), player.pageCompletion);
		awaitsTwoLoads(player, new GalleryWaiter(new PhotoGalleryInitializer(player, 0, 1), 2, 0), player.photoGalleryLoads);
		awaitsTwoLoads(player, new SwipeGalleryWaiter(new SwipeGalleryMountTask(player, 0, 1), 2, 0), player.swipeGalleryLoads);
	}

	/**
	 * Holds one of the two loads counted, so the slot's counter must stay 0. It must reach 1 once
	 * the second load is counted. The bounded joins let a waiter that never ends fail the assert
	 * instead of hanging the test.
	 */
	private static void awaitsTwoLoads(Player player, Runnable waiter, int[] loads) throws InterruptedException {
		// A fresh counter for each waiter, so each of the three calls starts from 0.
		player.loadCounters = new int[1];
		loads[0] = 1;
		final Thread thread = new Thread(waiter);
		thread.start();
		thread.join(300);
		assertEquals(0, player.loadCounters[0]);
		loads[0] = 2;
		thread.join(5000);
		assertEquals(1, player.loadCounters[0]);
	}

	/** The text box shows its HTML; its links open in the browser; its link action hides it. */
	@Test
	public void theTextBoxShowsItsHtmlAndItsLinksOpenTheBrowser() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		final com.quavaren.player.element.TextBoxElement box = player.searchHelper.slots[0];
		final android.webkit.WebView web = (android.webkit.WebView) box.findViewById(R.id.webTextBox);
		settleUntil(() -> box.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, box.getVisibility());
		// Loaded as text: the CSS colour's "#" would end a data URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Inside this issue"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("color: #202020"));
		// Calls the client directly, as a link tap in the box would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.brand-journal.example/");
		assertEquals("http://www.brand-journal.example/", shadowOf(player).getNextStartedActivity().getStringExtra("URL"));
		tapLink(player, 18);
		assertEquals(View.INVISIBLE, box.getVisibility());
	}

	/** A page with a sub-page shows the edition's down arrow in its top layer; a tap goes down to it. */
	@Test
	public void aPageWithASubPageShowsItsArrow() throws Exception {
		final Player player = openPage2();
		// Index 1 of mediaPlayers holds the arrow view on this page.
		settleUntil(() -> player.mediaPlayers[1] != null && player.mediaPlayers[1].getVisibility() == View.VISIBLE);
		assertTrue(java.util.Arrays.asList(player.layersTop).contains(player.mediaPlayers[1].getParent()));
		assertEquals(View.VISIBLE, player.mediaPlayers[1].getVisibility());
		// It sits on the page, at the page's scale, inside the window.
		final android.widget.RelativeLayout.LayoutParams arrow = (android.widget.RelativeLayout.LayoutParams) player.mediaPlayers[1].getLayoutParams();
		// The arrow must lie fully inside the window's height.
		assertTrue(arrow.topMargin > 0 && arrow.topMargin + arrow.height <= player.viewHeight);
		player.mediaPlayers[1].performClick();
		PlayerJobsTest.settle();
		assertEquals("3 of 4", PlayerJobsTest.label(player));
	}

	/** On a large screen the edition's high-resolution pages are used, and a pinch scales the page's pictures with the page. */
	@Test
	public void aPinchScalesThePicturesOfAHighResolutionEdition() throws Exception {
		// A screen large enough for the high-resolution pages to be chosen.
		org.robolectric.RuntimeEnvironment.setQualifiers("w800dp-h1100dp");
		final Player player = PlayerMediaTest.openRich();
		final com.quavaren.player.element.AnimatedView picture = Player.elements.bitmaps[0];
		settleUntil(() -> picture.status == 2);
		// Held only around the touches, so the watchdog's sleeps do not move the test clock
		// mid-gesture.
		Player.cancelled = true;
		PlayerJobsTest.touch(player, android.view.MotionEvent.ACTION_DOWN, 300, 400);
		PlayerJobsTest.touch(player, android.view.MotionEvent.ACTION_POINTER_DOWN, 300, 400, 400, 500);
		PlayerJobsTest.touch(player, android.view.MotionEvent.ACTION_MOVE, 300, 400, 500, 600);
		PlayerJobsTest.touch(player, android.view.MotionEvent.ACTION_MOVE, 300, 400, 500, 600);
		Player.cancelled = false;
		assertTrue(PlayerJobsTest.scale(player) > Player.minScale);
		// The picture is 200 pixels wide in the page, so its width follows the pinch scale over
		// the page's sample size, within 2 px. For example, scale 1.5 and sample size 2 give 150.
		assertEquals(200 * PlayerJobsTest.scale(player) / Player.pageSampleSizes[0], picture.getLayoutParams().width, 2);
	}

	/** Page 2's polygon link goes to page 1, its ellipse link to the next page. */
	@Test
	public void polygonAndShapeLinksGoToTheirPages() throws Exception {
		final Player player = openPage2();
		// Each row is {x, y, page expected} in page pixels, scaled as linkPoint does. Each pass
		// returns to page 2 for the next tap.
		for (float[] at : new float[][] {{200, 160, 1}, {500, 200, 3}}) {
			// Page 2 has exactly two element views, the two links.
			PlayerTest.idleUntil(() -> player.elementList.views.size() == 2);
			final android.widget.RelativeLayout.LayoutParams margins = (android.widget.RelativeLayout.LayoutParams) ((View) player.elementList.views.get(0)).getLayoutParams();
			final float scale = Player.getBaseScale() / Player.pageSampleSizes[Player.currentPage - 1];
			PlayerJobsTest.tap(player, at[0] * scale + margins.leftMargin, at[1] * scale + margins.topMargin);
			PlayerJobsTest.settle();
			assertEquals((int) at[2] + " of 4", PlayerJobsTest.label(player));
			player.goToPage(2, false, 0);
			PlayerJobsTest.settle();
		}
	}

	/**
	 * The photo gallery shows its photos and its link turns it; its full-screen button opens
	 * PhotoGalleryFull, whose taps come back under the gallery's id; a press on a photo opens it in PicFull.
	 */
	@Test
	public void thePhotoGalleryOpensFullScreenAndItsPhotoInPicFull() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		PlayerTest.idleUntil(() -> player.bitmapLoader.bitmaps != null && player.bitmapLoader.bitmaps[0].getVisibility() == View.VISIBLE);
		final android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) player.bitmapLoader.bitmaps[0].findViewById(R.id.flipper);
		// The links to the photo shown are the active ones: photo 1's (link 22) at the start, then photo 2's (link 14) after a flip.
		final java.lang.reflect.Field state = com.quavaren.player.element.RectLinkView.class.getDeclaredField("state");
		state.setAccessible(true);
		// View 10 is link 22 and view 3 is link 14. State 2 is active and state 1 is not.
		settleUntil(() -> Byte.valueOf((byte) 2).equals(get(state, player.elementList.views.get(10))));
		assertEquals((byte) 2, state.get(player.elementList.views.get(10)));
		// The flip's fade-in, which Robolectric does not draw, reports the photo shown at its end.
		player.bitmapLoader.bitmaps[0].showPage(1);
		// 31 is the gallery's id.
		player.bitmapLoader.bitmaps[0].listener.onPageChanged(31, flipper.getDisplayedChild());
		settleUntil(() -> Byte.valueOf((byte) 2).equals(get(state, player.elementList.views.get(3))));
		assertEquals((byte) 1, state.get(player.elementList.views.get(10)));
		assertEquals((byte) 2, state.get(player.elementList.views.get(3)));
		tapLink(player, 14);
		assertEquals(1, flipper.getDisplayedChild());
		player.bitmapLoader.bitmaps[0].findViewById(R.id.buttonPhotoGalleryFull).performClick();
		// Robolectric does not start activities, so PhotoGalleryFull is built from the intent the
		// player asked for.
		final PhotoGalleryFull full = org.robolectric.Robolectric.buildActivity(PhotoGalleryFull.class, shadowOf(player).getNextStartedActivity()).setup().get();
		PlayerTest.idleUntil(() -> full.fullImage.getDrawable() != null);
		full.gallery.performItemClick(full.gallery, 1, 1);
		full.findViewById(R.id.buttonBack).performClick();
		// The result code carries the gallery's id, and "Images" begins with the index of the
		// tapped photo.
		assertEquals(31, shadowOf(full).getResultCode());
		assertTrue(shadowOf(full).getResultIntent().getStringExtra("Images").startsWith("1,"));
		PlayerTest.idleUntil(() -> ((android.widget.ImageView) ((android.view.ViewGroup) flipper.getCurrentView()).getChildAt(0)).getDrawable() != null);
		((android.view.ViewGroup) flipper.getCurrentView()).getChildAt(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		final Intent picture = shadowOf(player).getNextStartedActivity();
		final PicFull pic = org.robolectric.Robolectric.buildActivity(PicFull.class, picture).setup().get();
		PlayerTest.idleUntil(() -> pic.image.getDrawable() != null);
		assertEquals(360, pic.image.getDrawable().getIntrinsicWidth());
		pic.findViewById(R.id.buttonPicFullClose).performClick();
		assertTrue(pic.isFinishing());
	}

	/** Page 2's swipe gallery shows its photos in its pager; a tap goes to the page the gallery names. */
	@Test
	public void theSwipeGalleryShowsItsPhotosAndATapTurnsThePage() throws Exception {
		final Player player = openPage2();
		settleUntil(() -> player.bitmapLoader.swipeBitmaps != null && player.bitmapLoader.swipeBitmaps[0] != null && player.bitmapLoader.swipeBitmaps[0].getVisibility() == View.VISIBLE);
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) player.bitmapLoader.swipeBitmaps[0].findViewById(R.id.swiper);
		assertEquals(2, pager.getAdapter().getCount());
		settleUntil(() -> pager.getChildCount() > 0 && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
		pager.getChildAt(0).performClick();
		PlayerJobsTest.settle();
		assertEquals("1 of 4", PlayerJobsTest.label(player));
	}

	/**
	 * The showobject link plays the picture's script: it fades in and moves to the middle of the
	 * page, and stays there; the layershowobject link opens the picture in PicFull.
	 */
	@Test
	public void aPictureIsShownByItsScriptAndOpensFullScreen() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		final com.quavaren.player.element.AnimatedView picture = Player.elements.bitmaps[0];
		settleUntil(() -> picture.status == 2);
		// The watchdog stops, so that its sleeps hold the clock while the link is touched.
		player.chromeLocked = true;
		PlayerJobsTest.settle();
		final float[] at = linkPoint(player, 15);
		PlayerJobsTest.touch(player, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		PlayerJobsTest.touch(player, android.view.MotionEvent.ACTION_UP, at[0], at[1]);
		assertEquals(View.VISIBLE, picture.getVisibility());
		PlayerJobsTest.settle();
		PlayerJobsTest.settle();
		assertEquals(1.0F, picture.getAlpha(), 0.01F);
		// The page is 768 wide and the picture 200, so the middle is (768 - 200) / 2 = 284, within
		// 1 px.
		assertEquals((768 - 200) / 2, picture.getPosX(), 1);
		// The picture must sit in the page layout of the shown slot.
		assertEquals(java.util.Arrays.asList(Player.pageLayouts).indexOf(picture.getParent()), Player.getDisplayedChild());
		tapLink(player, 16);
		PlayerJobsTest.settle();
		final Intent request = shadowOf(player).getNextStartedActivity();
		// 21 is the picture's id.
		assertEquals(21, request.getIntExtra("id", 0));
		final PicFull pic = org.robolectric.Robolectric.buildActivity(PicFull.class, request).setup().get();
		PlayerTest.idleUntil(() -> pic.image.getDrawable() != null);
		assertEquals(200, pic.image.getDrawable().getIntrinsicWidth());
	}
}

/*
 * Builds each page element directly in a bare activity, scales it with applyScale, and forces a
 * fixed 400×300 layout. It then dispatches raw ACTION_DOWN events at chosen points. Listener
 * callbacks write into the shared tapped slot, so a test can read whether a tap was reported and
 * with what. Other tests read private fields by reflection to check link outlines and icon
 * matrices. They also map corners through a gallery photo's matrix, and read the text box's
 * rewritten HTML once its WebView load has gone through the main looper.
 */
package com.quavaren.player.element;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.landrover.officialmagazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Page elements inflate their layouts and answer taps on the art those layouts give them. */
@RunWith(RobolectricTestRunner.class)
public class ElementLayoutsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A one-element array lets the listener lambdas write to it; null means no tap was reported.
	 */
	private final String[] tapped = new String[1];

	private static void layOut(View view) {
		// EXACTLY specs force the view to 400×300 whatever size it asks for, matching the page
		// width given to applyScale.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
	}

	private static boolean tap(View view, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		// Only a down event is sent; the elements report on it without waiting for an up.
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void videoPlayMaskReportsTapsInsideIt() {
		final VideoElement video = new VideoElement(activity, 0, 0, 400, 300, 0, 1, 7);
		video.setTag(3);
		video.setVideoUrl("http://content.publisher.example/video.mp4");
		video.setVideoListener((id, pageId, url) -> tapped[0] = pageId + " " + url);
		video.show();
		video.applyScale(400f, new RelativeLayout.LayoutParams(400, 300), 400);
		layOut(video);
		assertTrue(video.playMask.getDrawable().getIntrinsicWidth() > 0);

		// The corner lies outside the play mask's drawn image, so nothing is reported. The centre
		// lies on it and reports the tag 3 as the page id, together with the video's URL.
		tap(video, 2, 2);
		assertNull(tapped[0]);
		tap(video, 200, 150);
		assertEquals("3 http://content.publisher.example/video.mp4", tapped[0]);
	}

	@Test
	public void audioTapTogglesPlayAndPause() {
		final AudioElement audio = new AudioElement(activity, 0, 0, 300, 400, false, 0, 1, 5);
		audio.setTag(2);
		audio.setAudioUrl("track.mp3");
		audio.setListener((groupId, pageIndex, url, playing, looping) -> tapped[0] = url + " " + playing);
		audio.show();
		audio.applyScale(400f, new RelativeLayout.LayoutParams(400, 300), 400);
		layOut(audio);

		// The tap reports true to the listener, but the buttons switch only when setPlaying is
		// called afterwards.
		tap(audio, 150, 200);
		assertEquals("track.mp3 true", tapped[0]);
		audio.setPlaying(true);
		assertEquals(View.GONE, audio.findViewById(R.id.maskAudioPlay).getVisibility());
		assertEquals(View.VISIBLE, audio.findViewById(R.id.maskAudioPause).getVisibility());
		audio.setPlaying(false);
		assertEquals(View.VISIBLE, audio.findViewById(R.id.maskAudioPlay).getVisibility());
	}

	@Test
	public void galleryInflatesOneContainerPerImage() {
		final PhotoGalleryElement gallery = new PhotoGalleryElement(activity, 0, 0, 400, 300, 3, 0xFF000000, 2000, true, 0, 0, 9);
		// A count of 3 gives one inflated container per image.
		assertEquals(3, gallery.containers.length);
		assertTrue(gallery.contentWidth > 0);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.buttonPhotoGalleryFull).getVisibility());
	}

	/** A photo shown at a tile scale sits in the gallery's middle. */
	@Test
	public void aTiledPhotoIsCentred() {
		final PhotoGalleryElement gallery = new PhotoGalleryElement(activity, 0, 0, 400, 300, 1, 0xFF000000, 0, false, 0, 0, 9);
		gallery.setPageImage(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888), 0, 2, false);
		gallery.applyScale(400f, new RelativeLayout.LayoutParams(400, 300), 400);
		gallery.startGallery();
		layOut(gallery);
		// The 100 px square drawn at twice its size is 200 px wide. Centred in 400×300, it spans x
		// 100 to 300 and y 50 to 250, within half a pixel.
		final float[] corners = {0, 0, 100, 100};
		gallery.images[0].getImageMatrix().mapPoints(corners);
		assertArrayEquals(new float[] {100, 50, 300, 250}, corners, 0.5f);
	}

	/** Links laid out at the page's own size still get their outline and their icon's place. */
	@Test
	public void linksAtThePagesOwnSizeLayOutTheirIcons() throws Exception {
		final com.quavaren.player.model.SkinConfig style = com.quavaren.player.model.SkinSpec.parseSpec("nlink_FF0000-30-FF0000-80-2,nicon_1-1,nradius_5");
		final PolyLinkView poly = new PolyLinkView(activity, new android.graphics.PointF[] {new android.graphics.PointF(100, 100), new android.graphics.PointF(300, 100), new android.graphics.PointF(200, 300)}, style, 0, 2, 1);
		for (ElementView link : new ElementView[] {new RectLinkView(activity, 100, 200, 160, 60, style, 0, 0, 1), new ShapeLinkView(activity, 400, 200, 100, 100, style, 0, 1, 1), poly}) {
			// A 768 width over a 768 layout keeps the page at its own size. Even so, each link
			// must move its icon matrix off identity.
			link.applyScale(768f, new RelativeLayout.LayoutParams(768, 1024), 768);
			assertFalse(((android.graphics.Matrix) field(link, "iconMatrix")).isIdentity());
		}
		// The polygon's three points must become a non-empty outline path.
		assertFalse(((android.graphics.Path) field(poly, "path")).isEmpty());
	}

	private static Object field(Object of, String name) throws Exception {
		final java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
		// The fields are private to the element classes, so reflection opens them;
		// getDeclaredField searches only the object's own class.
		field.setAccessible(true);
		return field.get(of);
	}

	/** A text box at a zoom scales its letter spacing in whole pixels and keeps any other value as written. */
	@Test
	public void aZoomedTextBoxScalesItsLetterSpacing() throws Exception {
		final java.io.File html = java.io.File.createTempFile("box", ".html");
		java.nio.file.Files.write(html.toPath(), "<p>Road tests</p>".getBytes());
		final TextBoxElement box = new TextBoxElement(activity, 0, 0, 200, 100, 0, 0, 0, "", false, 14, 2f);
		box.setFilePath(html.getPath());
		box.loadContent("<style>###stil###</style>###content###", "h1 { letter-spacing:2px; } p { letter-spacing: 1.5px; }");
		// The WebView load shows up only after main-looper work runs, so the test polls for up to
		// about 2 s.
		for (int i = 0; i < 200 && org.robolectric.Shadows.shadowOf(box.webView).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(10);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// The whole-pixel 2px becomes 4px and 1.5px stays as written. The ###stil### and
		// ###content### markers are replaced by the style and by the file's body.
		assertEquals("<style>h1 { letter-spacing:4px; } p { letter-spacing: 1.5px; }</style><p>Road tests</p>", org.robolectric.Shadows.shadowOf(box.webView).getLastLoadDataWithBaseURL().data);
	}
}

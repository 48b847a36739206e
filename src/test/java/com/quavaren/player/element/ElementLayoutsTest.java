package com.quavaren.player.element;

import static org.junit.Assert.assertEquals;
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
	private final String[] tapped = new String[1];

	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
	}

	private static boolean tap(View view, float x, float y) {
		final long now = SystemClock.uptimeMillis();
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
		assertEquals(3, gallery.containers.length);
		assertTrue(gallery.contentWidth > 0);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.buttonPhotoGalleryFull).getVisibility());
	}
}

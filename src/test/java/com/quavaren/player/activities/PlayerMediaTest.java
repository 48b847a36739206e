package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;
import com.quavaren.player.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rich edition's first page: its video, YouTube film and sound, tapped as a reader taps them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMediaTest {

	@Before
	public void startServer() {
		// Every reader here fetches its edition from the test server, so it has to be running
		// before a reader opens.
		TestServer.start();
	}

	/** The readers a test opened; they close after it, so that their tasks stop (busy) before the next opens. */
	static final java.util.List<Player> opened = new java.util.ArrayList<Player>();

	@org.junit.After
	public void closeReaders() {
		// Finishing each reader stops its tasks, so they cannot run on into the next test's
		// reader.
		for (Player player : opened) {
			player.finish();
		}
		// The list is static, so it has to be emptied or the next test would finish these readers
		// again.
		opened.clear();
	}

	/**
	 * Opens the rich edition under its own id, 101.
	 */
	static Player openRich() throws InterruptedException {
		return openRich(101);
	}

	/** The rich edition, or a copy of it that the reader keeps under another id. */
	static Player openRich(int editionId) throws InterruptedException {
		final Player player = Robolectric.buildActivity(Player.class, PlayerTest.edition(editionId, "xml/edition_1.xml", "issue1", 4)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		opened.add(player);
		// Waits until the counter reads page 1, as in "1 of 4".
		PlayerTest.idleUntil(() -> PlayerJobsTest.label(player).startsWith("1 "));
		// The page's elements are mounted once its image is shown.
		PlayerTest.idleUntil(() -> player.buttonViews.slots != null && player.buttonViews.slots.length > 0);
		PlayerJobsTest.settle();
		return player;
	}

	/** A touch on a play mask where its image is drawn. */
	static boolean tapMask(ImageView mask) {
		// Aims 2 px inside the top-left corner of the drawn image, not the view's corner. With
		// MTRANS_X 37 the touch lands at x 39, so it misses any blank margin around the art.
		final float x = Common.getMatrixValue(mask.getImageMatrix(), Matrix.MTRANS_X) + 2;
		final float y = Common.getMatrixValue(mask.getImageMatrix(), Matrix.MTRANS_Y) + 2;
		// A lone ACTION_DOWN is enough, because the mask answers on the press. True means the mask
		// consumed it.
		return mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** A tap on the video's play mask opens VideoFull with the video's id and address; a playback error says so and closes. */
	@Test
	public void aVideoOpensFullScreenAndReportsItsError() throws Exception {
		final Player player = openRich();
		// Slot 0 of the page's buttons holds the video.
		assertTrue(tapMask((ImageView) player.buttonViews.slots[0].findViewById(R.id.maskPlay)));
		final Intent request = shadowOf(player).getNextStartedActivity();
		assertEquals(VideoFull.class.getName(), request.getComponent().getClassName());
		// 61 is the video's id in the edition, and it matches video61.mp4 below.
		assertEquals(61, request.getIntExtra("id", 0));
		final VideoFull video = Robolectric.buildActivity(VideoFull.class, request).setup().get();
		assertEquals("http://media.content-host.example/media/video61.mp4", shadowOf(video.videoView).getVideoPath());
		// Error code 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN. The player argument is passed as null.
		shadowOf(video.videoView).getOnErrorListener().onError(null, 1, 0);
		final android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(video.getString(R.string.error_media_playback), shadowOf(dialog).getMessage().toString());
		dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs whatever the button click posted before the test checks whether the screen is
		// finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
	}

	/** A tap on the YouTube film hands its id to the YouTube player. */
	@Test
	public void aYouTubeFilmOpensInTheYouTubePlayer() throws Exception {
		final Player player = openRich();
		assertTrue(tapMask((ImageView) player.hotspotLayer.pages[0].findViewById(R.id.maskPlay)));
		assertEquals("ytv://abcdefghijk", shadowOf(player).getNextStartedActivity().getData().toString());
	}

	/** Taps the page's sound, which the test's media player plays for this many ms, and returns its play button. */
	static ImageView playSound(Player player, int length) throws InterruptedException {
		// Robolectric's media player needs media info for each source. MediaInfo(length, 0) makes
		// this one last length ms and prepare with no delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(player.audioItems.bitmaps[0].getAudioUrl()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(length, 0));
		final ImageView play = (ImageView) player.audioItems.bitmaps[0].findViewById(R.id.maskAudioPlay);
		assertTrue(tapMask(play));
		PlayerJobsTest.settle();
		return play;
	}

	/** A tap on the sound plays it, a second tap stops it. */
	@Test
	public void aSoundPlaysAndStops() throws Exception {
		final Player player = openRich();
		// About 11 days of sound, so it is still playing when the test checks.
		playSound(player, 1000000000);
		assertTrue(Player.mediaPlayer.isPlaying());
		// While the sound plays, the pause mask is the one that takes taps.
		assertTrue(tapMask((ImageView) player.audioItems.bitmaps[0].findViewById(R.id.maskAudioPause)));
		assertEquals(false, Player.mediaPlayer.isPlaying());
	}

	/** A sound played to its end in a second reader shows its play button again there: the shared player reports to that reader. */
	@Test
	public void aSoundEndsInTheSecondReaderThatPlayedIt() throws Exception {
		// Readers play in turn, and each is finished before the next opens. The second reader's
		// play button proves the shared player reported its end to that reader.
		for (int reader = 0; reader < 2; reader++) {
			final Player player = openRich();
			// 500 ms is short enough for the sound to end while its reader settles.
			final ImageView play = playSound(player, 500);
			assertEquals(android.view.View.VISIBLE, play.getVisibility());
			player.finish();
		}
	}

	/** A reader closed while a later reader is open closes cleanly. */
	@Test
	public void aReaderClosesWhileALaterOneIsOpen() throws Exception {
		final Player rich = openRich();
		// Added to the list so the later reader closes after the test too.
		opened.add(PlayerJobsTest.open(1));
		rich.finish();
		assertTrue(rich.isFinishing());
	}
}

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
		TestServer.start();
	}

	static Player open(int startPage) throws InterruptedException {
		final Player player = Robolectric.buildActivity(Player.class, PlayerTest.edition(102, "xml/edition_2.xml", "issue2", 4)
				.putExtra("paramPageId", startPage).setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> label(player).startsWith(startPage + " "));
		settle();
		return player;
	}

	static String label(Player player) {
		return ((TextView) player.findViewById(R.id.textStatus)).getText().toString();
	}

	/** Lets the page animations and loaders finish. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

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
		PlayerTest.idleUntil(() -> player.getSharedPreferences("LastPage", 0).getInt("102", 0) == 2);
		assertEquals(2, player.getSharedPreferences("LastPage", 0).getInt("102", 0));
		assertEquals(1000099, shadowOf(player).getResultCode());
		assertEquals(102, shadowOf(player).getResultIntent().getIntExtra("id", 0));
	}

	@Test
	public void theContentsButtonListsTheEntriesAndGoesToOne() throws Exception {
		final Player player = open(1);
		assertTrue(player.findViewById(R.id.buttonTOC).isEnabled());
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
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		settle();
		assertEquals("2 of 4", label(player));
		assertTrue(player.pageViews[player.pageAnimator.getDisplayedChild()].getDrawable() != null);
	}

	/** A paid edition without a receipt closes the reader; an edition over its device limit says so. */
	@Test
	public void refusedEditionsCloseOrWarn() throws Exception {
		final Player paid = Robolectric.buildActivity(Player.class, PlayerTest.edition(104, "xml/edition_4.xml", "issue4", 2)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> paid.isFinishing());
		assertTrue(paid.isFinishing());
		final Player limited = Robolectric.buildActivity(Player.class, PlayerTest.edition(106, "xml/edition_limit.xml", "issue4", 2)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(limited.getString(R.string.max_ipp_restriction), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A failed fetch of the edition counts as being offline. */
	@Test
	public void aMissingEditionIsReportedUnavailable() throws Exception {
		final Player player = Robolectric.buildActivity(Player.class, PlayerTest.edition(107, "xml/none.xml", "issue4", 2)
				.setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.unavailable_offline), shadowOf(dialog).getMessage().toString());
	}
}

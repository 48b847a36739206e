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

	/** Taps the link with this id where it is drawn. */
	static void tapLink(Player player, int id) throws InterruptedException {
		PlayerTest.idleUntil(() -> player.elementList.views.size() > 0);
		for (int i = 0; i < player.elementList.views.size(); i++) {
			if (player.elementList.choices.get(i) instanceof com.quavaren.player.model.LinkOptions
					&& ((com.quavaren.player.model.LinkOptions) player.elementList.choices.get(i)).getSelected() == id) {
				final com.quavaren.player.model.LinkOptions link = (com.quavaren.player.model.LinkOptions) player.elementList.choices.get(i);
				final android.widget.RelativeLayout.LayoutParams margins = (android.widget.RelativeLayout.LayoutParams) ((View) player.elementList.views.get(i)).getLayoutParams();
				final float scale = Player.getBaseScale() / Player.pageSampleSizes[Player.currentPage - 1];
				PlayerJobsTest.tap(player, (link.left + link.right / 2f) * scale + margins.leftMargin, (link.top + link.bottom / 2f) * scale + margins.topMargin);
				return;
			}
		}
		throw new AssertionError("no link " + id);
	}

	/** Links of each family on the element page: web page, mail, sound, another page, another publication. */
	@Test
	public void linksRunTheirActions() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(player.audioItems.bitmaps[0].getAudioUrl()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000000000, 0));
		tapLink(player, 12);
		final Intent web = shadowOf(player).getNextStartedActivity();
		assertEquals(Browser.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL").startsWith("http://www.brand-journal.example/"));
		tapLink(player, 13);
		final Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		tapLink(player, 17);
		PlayerJobsTest.settle();
		assertTrue(Player.mediaPlayer.isPlaying());
		tapLink(player, 11);
		PlayerJobsTest.settle();
		assertEquals("4 of 4", PlayerJobsTest.label(player));
		assertTrue(!Player.mediaPlayer.isPlaying());
		player.goToPage(1, false, 0);
		PlayerJobsTest.settle();
		tapLink(player, 19);
		assertEquals(1000003, shadowOf(player).getResultCode());
		assertEquals(102, shadowOf(player).getResultIntent().getIntExtra("open", 0));
		assertEquals(2, shadowOf(player).getResultIntent().getIntExtra("page", 0));
	}

	/** The text box shows its HTML; its links open in the browser; its link action hides it. */
	@Test
	public void theTextBoxShowsItsHtmlAndItsLinksOpenTheBrowser() throws Exception {
		final Player player = PlayerMediaTest.openRich();
		final com.quavaren.player.element.TextBoxElement box = player.searchHelper.slots[0];
		final android.webkit.WebView web = (android.webkit.WebView) box.findViewById(R.id.webTextBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Inside this issue"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.brand-journal.example/");
		assertEquals("http://www.brand-journal.example/", shadowOf(player).getNextStartedActivity().getStringExtra("URL"));
		tapLink(player, 18);
		assertEquals(View.INVISIBLE, box.getVisibility());
	}

	/** A page with a sub-page shows the edition's down arrow in its top layer; a tap goes down to it. */
	@Test
	public void aPageWithASubPageShowsItsArrow() throws Exception {
		final Player player = org.robolectric.Robolectric.buildActivity(Player.class, PlayerTest.edition(101, "xml/edition_1.xml", "issue1", 4)
				.putExtra("paramPageId", 2).setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> PlayerJobsTest.label(player).startsWith("2 "));
		PlayerJobsTest.settle();
		PlayerTest.idleUntil(() -> player.mediaPlayers[1] != null && player.mediaPlayers[1].getVisibility() == View.VISIBLE);
		assertTrue(java.util.Arrays.asList(player.layersTop).contains(player.mediaPlayers[1].getParent()));
		assertEquals(View.VISIBLE, player.mediaPlayers[1].getVisibility());
		player.mediaPlayers[1].performClick();
		PlayerJobsTest.settle();
		assertEquals("3 of 4", PlayerJobsTest.label(player));
	}

	/** Page 2's polygon link goes to page 1, its ellipse link to the next page. */
	@Test
	public void polygonAndShapeLinksGoToTheirPages() throws Exception {
		final Player player = org.robolectric.Robolectric.buildActivity(Player.class, PlayerTest.edition(101, "xml/edition_1.xml", "issue1", 4)
				.putExtra("paramPageId", 2).setClassName("com.landrover.officialmagazine", Player.class.getName())).setup().get();
		PlayerTest.idleUntil(() -> PlayerJobsTest.label(player).startsWith("2 "));
		PlayerJobsTest.settle();
		for (float[] at : new float[][] {{200, 160, 1}, {500, 200, 3}}) {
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
}

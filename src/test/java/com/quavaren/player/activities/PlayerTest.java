/*
 * Opens the reader activity from an intent carrying edition extras, as a launching screen would,
 * and checks what it first shows. The edition helper builds that intent and is shared with other
 * test classes. idleUntil exists because the page image arrives asynchronously: it pumps the main
 * looper between short sleeps so the reader's background loading can finish before the assertions
 * run.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.landrover.officialmagazine.R;
import com.quavaren.player.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reader started as the library starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Every intent asks for version 1 and page 1. The pages argument becomes the counter's total:
	 * passing 4 makes the reader show "1 of 4".
	 */
	static Intent edition(int editionId, String xml, String vpn, int pages) {
		return new Intent(Intent.ACTION_VIEW).putExtra("paramEditionId", editionId).putExtra("paramProject", "demo")
				.putExtra("paramEdition", vpn).putExtra("paramAllPages", pages).putExtra("paramEditionTitle", "Issue " + editionId)
				.putExtra("paramEditionXML", xml).putExtra("paramVersionId", 1).putExtra("paramPageId", 1);
	}

	/** Runs the main looper until the condition holds or 10 s pass. */
	static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each pass, so a condition that already holds costs no
		// wait. When time runs out the loop simply ends without failing, and the caller's
		// assertions report the problem.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void opensTheEditionAtItsFirstPage() throws Exception {
		TestServer.start();
		final ActivityController<Player> controller = Robolectric.buildActivity(Player.class,
				edition(102, "xml/edition_2.xml", "issue2", 4).setClassName("com.landrover.officialmagazine", Player.class.getName()));
		final Player player = controller.setup().get();
		final ImageView slot = (ImageView) player.findViewById(R.id.imageView1);
		// The slot can hold a drawable that is not yet a bitmap, so the wait requires a
		// BitmapDrawable with a real bitmap before any pixel is read.
		idleUntil(() -> slot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot.getDrawable()).getBitmap() != null);
		assertNotNull(slot.getDrawable());
		final Bitmap page = ((BitmapDrawable) slot.getDrawable()).getBitmap();
		assertEquals(0xFF6A1B9A, page.getPixel(1, 1));
		assertEquals("1 of 4", ((TextView) player.findViewById(R.id.textStatus)).getText().toString());
		// The counter reads light on the dark toolbar.
		final int text = ((TextView) player.findViewById(R.id.textStatus)).getCurrentTextColor();
		// A luminance above 0.5 puts the counter's text colour on the light half of the scale.
		assertTrue(android.graphics.Color.luminance(text) > 0.5f);
	}
}

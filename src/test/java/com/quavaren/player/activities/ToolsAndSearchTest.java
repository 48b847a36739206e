/*
 * Drives two activities, the diagnostics screen and the query screen. The diagnostics test writes
 * a catalogue file under the cache root, named by the md5 of a fixed name, and starts the screen
 * with a login reply in its intent. It then reads the mail intent wrapped inside the started
 * chooser: its body text, its first attachment (the catalogue) and its second (a file holding the
 * reply), which must be gone once the activity is destroyed. The query test checks that submit
 * closes the screen only when text is entered, and that cancel closes it without confirming.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.landrover.officialmagazine.R;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/** The diagnostics screen as the library's menu opens it, and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsAndSearchTest {

	@Test
	public void diagnosticsAreMailedWithTheCachedCatalogue() throws Exception {
		// The name goes through Common.md5Hex, so the file sits where the cache keeps that
		// resource. "<package/>" is 10 bytes, which the mail text must report.
		final File catalogue = new File(android.os.Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "misc/" + Common.md5Hex("package.dump"));
		catalogue.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(catalogue)) {
			writer.write("<package/>");
		}
		final org.robolectric.android.controller.ActivityController<Tools> controller = Robolectric.buildActivity(Tools.class, new Intent().putExtra("authResponse", "&login_error&")).setup();
		final Tools tools = controller.get();
		tools.findViewById(R.id.buttonDiagnostics).performClick();
		// The chooser is started only after pending work runs, so the test waits for it before
		// reading.
		FrontEndTest.idleUntil(() -> shadowOf(tools).peekNextStartedActivity() != null);
		// The started intent is a wrapper; the mail intent itself is carried in its EXTRA_INTENT
		// extra.
		final Intent mail = shadowOf(tools).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Catalogue: 10 bytes"));
		final ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(catalogue, new File(files.get(0).getPath()));
		// The last login reply goes along, and stays until the screen closes.
		final File reply = new File(files.get(1).getPath());
		assertEquals("&login_error&", new String(java.nio.file.Files.readAllBytes(reply.toPath())));
		assertTrue(tools.startButton.isEnabled());
		tools.findViewById(R.id.buttonToolsClose).performClick();
		assertTrue(tools.isFinishing());
		controller.destroy();
		// The reply file survives the close button and is removed only when the activity is
		// destroyed, so destroy must come before this check.
		assertFalse(reply.exists());
	}

	@Test
	public void aQueryIsConfirmedOnlyWhenItHasText() {
		final Search search = Robolectric.buildActivity(Search.class).setup().get();
		search.findViewById(R.id.buttonSearchSubmit).performClick();
		// An empty query leaves the screen open and unconfirmed.
		assertFalse(search.isFinishing());
		((TextView) search.findViewById(R.id.editQuery)).setText("road trip");
		search.findViewById(R.id.buttonSearchSubmit).performClick();
		assertTrue(search.queryConfirmed);
		assertTrue(search.isFinishing());
		final Search cancelled = Robolectric.buildActivity(Search.class).setup().get();
		cancelled.findViewById(R.id.buttonSearchCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertFalse(cancelled.queryConfirmed);
	}
}

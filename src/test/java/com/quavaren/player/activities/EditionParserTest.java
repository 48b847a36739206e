package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.ItemInfo;
import com.quavaren.player.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The edition XML rules that the reader and download all rest on, read by the reader's own parser. */
@RunWith(RobolectricTestRunner.class)
public class EditionParserTest {

	/** The rich sample edition, to be varied. */
	static String sample() throws Exception {
		// Read as UTF-8 from the same data directory TestServer starts with.
		return new String(Files.readAllBytes(new File("stubs/server/data/xml/edition_1.xml").toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the edition where the reader keeps its copy, so that it reads it from there. */
	static void cache(int editionId, String xml) throws Exception {
		// The path must match the reader's cache layout: ROOT, then the edition id, then the md5
		// hex of data.dump as the file name.
		final File file = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId + "/" + Common.md5Hex("data.dump"));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The parser as download all makes it, after reading the edition: its result is 0 once read. */
	static Player parse(int editionId, String xml) throws Exception {
		cache(editionId, xml);
		final Player reader = Player.editionParser(RuntimeEnvironment.getApplication());
		// Uses the same edition id as the cache path, so the reader finds the file just written.
		reader.prepareEdition(editionId, "xml/edition_" + editionId + ".xml", 4, new ItemInfo(), false);
		assertEquals(0, reader.loadEdition(true));
		return reader;
	}

	/** An empty font list, a style without one, and links that name their actions in the action lists only. */
	@Test
	public void fontListsAndActionListsAreOptional() throws Exception {
		final String fonts = "<fonts>\n      <font name=\"Body\" web_name=\"serif\" web_css=\"\"/>\n    </fonts>";
		// Each replace needs its text to appear verbatim in the sample. If it doesn't, nothing
		// changes and that case goes untested.
		final Player reader = parse(191, sample().replace(fonts, "<fonts/>").replace("action=\"go\" value=\"4\"", "actions=\"go||http\" values=\"4||http://www.brand-journal.example/\"")
				.replace("action=\"go\" value=\"1\"", "actions=\"go\" values=\"1\"").replace("action=\"go\" value=\"next\"", "actions=\"go\" values=\"next\""));
		assertEquals(java.util.Arrays.asList(1, 2), reader.contents.entries[0].links[0].values);
		assertEquals(java.util.Arrays.asList(1), reader.contents.entries[1].polyLinks[0].values);
		assertEquals(java.util.Arrays.asList(1), reader.contents.entries[1].shapeLinks[0].values);
		// A second edition id keeps this case in its own cache file.
		parse(192, sample().replace(fonts, ""));
	}
}

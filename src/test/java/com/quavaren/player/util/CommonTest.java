/*
 * Checks the static helpers in Common under Robolectric. Cache file names are the MD5 hex of a
 * zero-padded page name, and the HD name hashes a different string, so the two differ. Number
 * parsing falls back to a default, and dates are read field by field. Directory size sums nested
 * files, and deletion removes the whole tree.
 */
package com.quavaren.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache naming, parsing and file helpers that the downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void namesCachedFilesByHash() {
		assertEquals("7c85448120e4307aeb2c3d22f620cbc9", Common.md5Hex("data.dump"));
		// Page 7 is padded to four digits before hashing, giving "0007.page".
		assertEquals(Common.md5Hex("0007.page"), Common.pageFileName(7));
		assertEquals(Common.md5Hex("0007.hd.page"), Common.hdPageFileName(7));
		assertNotEquals(Common.pageFileName(7), Common.hdPageFileName(7));
	}

	@Test
	public void parsesNumbersAndDatesWithDefaults() {
		assertEquals(12, Common.parseIntOrDefault("12", -1));
		assertEquals(-1, Common.parseIntOrDefault("x", -1));
		assertEquals(-1, Common.parseIntOrDefault(null, -1));
		// A comma is not taken as a decimal point, so "1,5" yields 0.
		assertEquals(0f, Common.parseFloatOrZero("1,5"), 0f);
		final java.util.Date date = Common.parseXmlDate("Mon 05 Mar 2012 10:00:00");
		// Date.getYear counts from 1900, so 2012 gives 112; getMonth is zero-based, so March is 2.
		assertEquals(112, date.getYear());
		assertEquals(2, date.getMonth());
		assertEquals(5, date.getDate());
		// An unreadable day still leaves the year parsed.
		assertEquals(112, Common.parseXmlDate("Mon xx Mar 2012").getYear());
	}

	@Test
	public void measuresAndDeletesDirectories() throws Exception {
		final File dir = Files.createTempDirectory("cache").toFile();
		final File sub = new File(dir, "pages");
		sub.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a"))) { out.write(new byte[3]); }
		try (FileOutputStream out = new FileOutputStream(new File(sub, "b"))) { out.write(new byte[4]); }
		// The 3 bytes in dir plus the 4 in its subfolder give 7, so nested files count.
		assertEquals(7, Common.directorySize(dir.getPath()));
		Common.deleteRecursively(dir);
		assertFalse(dir.exists());
		// A folder not made yet holds nothing.
		assertEquals(0, Common.directorySize(dir.getPath()));
	}
}

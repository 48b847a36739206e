/*
 * Runnable that deletes files named prefix plus a number, counting down from startIndex to 0.
 */
package com.quavaren.player.download;

import java.io.File;

final class FileSequenceDeleter implements Runnable {
	private final int startIndex;
	private final String filePrefix;

	FileSequenceDeleter(int i, String str) {
		this.startIndex = i;
		this.filePrefix = str;
	}

	@Override
	public final void run() {
		for (int i = this.startIndex; i >= 0; i--) {
			File file = new File(new StringBuilder(String.valueOf(this.filePrefix)).append(i).toString());
			// Stops at the first missing file, so if part1 is absent, part0 is left in place.
			if (!file.exists()) {
				return;
			}
			file.delete();
		}
	}
}

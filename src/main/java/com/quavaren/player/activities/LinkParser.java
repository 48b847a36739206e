/*
 * Splits entries on ';' and, for each entry, activates for this slot the link whose id is the
 * entry's first comma-separated field, with one Player.activateLinks call per entry. Example:
 * "4,a;7" gives the calls [4] then [7].
 */
package com.quavaren.player.activities;

/**
 * Linking parser
 */
final class LinkParser implements Runnable {
	private final int slot;
	final Player player;
	private final String entries;

	LinkParser(final Player player, final String entries, final int slot) {
		this.player = player;
		this.entries = entries;
		this.slot = slot;
	}

	@Override
	public final void run() {
		final String[] entries = this.entries.split(";");
		for (int i = 0; i < entries.length; i++) {
			final String[] fields = entries[i].split(",");
			Integer.parseInt(fields[0]);
			// A non-numeric first field throws NumberFormatException, and the remaining entries
			// are not processed.
			Player.activateLinks(this.player, this.slot, java.util.Arrays.asList(Integer.valueOf(Integer.parseInt(fields[0]))));
		}
	}
}

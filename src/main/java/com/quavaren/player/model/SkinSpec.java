/*
 * Builds a SkinConfig from a comma separated spec and holds a fixed array of SkinEntry objects
 * owned by this spec. parseSpec starts from SkinConfig's defaults and walks the parts in order; a
 * known prefix routes its dash separated values into one style, so a later part with the same
 * prefix overwrites earlier values and unknown parts are skipped.
 */
package com.quavaren.player.model;

public final class SkinSpec {
	public SkinEntry[] entries;

	public SkinSpec(int count) {
		this.entries = new SkinEntry[count];
		for (int i = 0; i < count; i++) {
			this.entries[i] = new SkinEntry(this);
		}
	}

	// Parses a comma separated spec; percentage alphas are scaled to 0-255.
	public static SkinConfig parseSpec(String spec) {
		SkinConfig skinConfig = new SkinConfig();
		// A null spec throws here; an empty part matches no prefix and is ignored.
		String[] parts = spec.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith("nlink_")) {
				String[] values = parts[i].substring(6).split("-");
				// Fields are filled by position: two values set only fill color and alpha, and
				// values past the fifth fall to default.
				for (int j = 0; j < values.length; j++) {
					switch (j) {
					case 0:
						// Takes hex digits with no prefix, e.g. ff8800 gives 0xFF8800; decode
						// yields an int, so ffffffff is out of range and throws
						// NumberFormatException.
						skinConfig.linkStyle.fillColor = Integer.decode("0x" + values[0]).intValue();
						break;
					case 1:
						// Percent to 0-255: 50 gives 50*255/100 = 127.5, truncated to 127; 100
						// gives 255, which read back from a byte is -1. parseByte rejects inputs
						// above 127.
						skinConfig.linkStyle.fillAlpha = (byte) ((int) ((Byte.parseByte(values[1]) * 255.0f) / 100.0f));
						break;
					case 2:
						skinConfig.linkStyle.strokeColor = Integer.decode("0x" + values[2]).intValue();
						break;
					case 3:
						skinConfig.linkStyle.strokeAlpha = (byte) ((int) ((Byte.parseByte(values[3]) * 255.0f) / 100.0f));
						break;
					case 4:
						skinConfig.linkStyle.strokeWidth = Byte.parseByte(values[4]);
						break;
					default:
						break;
					}
				}
			} else if (parts[i].startsWith("nactive_")) {
				String[] values = parts[i].substring(8).split("-");
				for (int j = 0; j < values.length; j++) {
					switch (j) {
					case 0:
						skinConfig.activeStyle.fillColor = Integer.decode("0x" + values[0]).intValue();
						break;
					case 1:
						skinConfig.activeStyle.fillAlpha = (byte) ((int) ((Byte.parseByte(values[1]) * 255.0f) / 100.0f));
						break;
					case 2:
						skinConfig.activeStyle.strokeColor = Integer.decode("0x" + values[2]).intValue();
						break;
					case 3:
						skinConfig.activeStyle.strokeAlpha = (byte) ((int) ((Byte.parseByte(values[3]) * 255.0f) / 100.0f));
						break;
					case 4:
						skinConfig.activeStyle.strokeWidth = Byte.parseByte(values[4]);
						break;
					default:
						break;
					}
				}
			} else if (parts[i].startsWith("nroll_")) {
				String[] values = parts[i].substring(6).split("-");
				for (int j = 0; j < values.length; j++) {
					switch (j) {
					case 0:
						skinConfig.rollStyle.fillColor = Integer.decode("0x" + values[0]).intValue();
						break;
					case 1:
						skinConfig.rollStyle.fillAlpha = (byte) ((int) ((Byte.parseByte(values[1]) * 255.0f) / 100.0f));
						break;
					case 2:
						skinConfig.rollStyle.strokeColor = Integer.decode("0x" + values[2]).intValue();
						break;
					case 3:
						skinConfig.rollStyle.strokeAlpha = (byte) ((int) ((Byte.parseByte(values[3]) * 255.0f) / 100.0f));
						break;
					case 4:
						skinConfig.rollStyle.strokeWidth = Byte.parseByte(values[4]);
						break;
					default:
						break;
					}
				}
			} else if (parts[i].startsWith("nicon_")) {
				String[] values = parts[i].substring(6).split("-");
				for (int j = 0; j < values.length; j++) {
					switch (j) {
					case 0:
						// Only the exact text 1 makes the icon visible; any other value hides it.
						skinConfig.iconStyle.visible = values[0].equals("1");
						break;
					case 1:
						// The second value is appended to the path as given, with no encoding.
						skinConfig.iconStyle.url = "/requests/linkicon.asp?i=" + values[1];
						break;
					default:
						break;
					}
				}
			} else if (parts[i].startsWith("nradius_")) {
				// Everything after the prefix must parse as a byte, -128 to 127, or
				// NumberFormatException propagates.
				skinConfig.radius = Byte.parseByte(parts[i].substring(8, parts[i].length()));
			}
		}
		return skinConfig;
	}
}

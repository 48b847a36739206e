package com.quavaren.player.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The hits of the page chosen in the text search, handed back to the reader: the page, each hit's
 * left, top, width and height, the query and the index of the chosen hit.
 */
public final class TextSearchParceable implements Parcelable {
	private int page;
	/**
	 * Four parallel arrays: left, top, width and height, with one entry per hit. getHitCount
	 * counts only the first.
	 */
	private int[][] coordinates = new int[4][];
	private String query;
	private int selectedIndex;

	public static final Parcelable.Creator<TextSearchParceable> CREATOR = new Parcelable.Creator<TextSearchParceable>() {
		@Override
		public TextSearchParceable createFromParcel(Parcel in) {
			final TextSearchParceable p = new TextSearchParceable();
			p.page = in.readInt();
			for (int i = 0; i < 4; i++) {
				p.coordinates[i] = in.createIntArray();
			}
			p.query = in.readString();
			p.selectedIndex = in.readInt();
			return p;
		}

		@Override
		public TextSearchParceable[] newArray(int size) {
			return new TextSearchParceable[size];
		}
	};

	public void setHits(int page, int[] lefts, int[] tops, int[] widths, int[] heights, String query, int selectedIndex) {
		this.page = page;
		// Replaces all four rows. The input arrays are kept by reference, not copied.
		this.coordinates = new int[][] {lefts, tops, widths, heights};
		this.query = query;
		this.selectedIndex = selectedIndex;
	}

	public int getHitCount() {
		// A null left array counts as no hits; the other three arrays are not checked.
		return coordinates[0] == null ? 0 : coordinates[0].length;
	}

	public int getPage() {
		return page;
	}

	/**
	 * 1 left, 2 top, 3 width, 4 height of every hit.
	 */
	public int[] getCoordinates(int which) {
		// which is 1-based: getCoordinates(1) returns coordinates[0], and 0 or 5 throws
		// ArrayIndexOutOfBoundsException.
		return coordinates[which - 1];
	}

	public String getQuery() {
		return query;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(page);
		// Exactly four arrays, in the order createFromParcel reads them back.
		for (int i = 0; i < 4; i++) {
			out.writeIntArray(coordinates[i]);
		}
		out.writeString(query);
		out.writeInt(selectedIndex);
	}
}

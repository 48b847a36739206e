/*
 * Holds FrontEnd's publication entries in a fixed-size array and looks them up by id, by name and
 * by place among the issues for sale. The constructor fills the array with empty entries. ids and
 * indexByName start empty, so indexOfId and positionOf(String) only work once they are filled to
 * match entries.
 */
package com.quavaren.player.activities;

import com.quavaren.player.library.LibraryItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class PublicationIndex {
	
	final FrontEnd frontEnd;
	boolean updating;
	boolean refreshing;
	LinkedHashMap indexByName;
	PublicationEntry entries[];
	List ids;
	private LinkedHashMap positionByKey;

	public PublicationIndex(final FrontEnd frontEnd, final int size) {

		this.frontEnd = frontEnd;
		entries = new PublicationEntry[size];

		for (int index = 0; index < size; index++) {
			entries[index] = new PublicationEntry(this);
		}

		updating = false;
		refreshing = false;
		indexByName = new LinkedHashMap(size);
		positionByKey = new LinkedHashMap(size);
		ids = new ArrayList(size);

	}

	int indexOfId(final int id) {

		// The int is boxed to an Integer, so ids must hold Integers. The result is -1 when the id
		// is absent.
		return ids.indexOf(id);

	}

	/** The place of the sku among the issues that are for sale, or -1. */
	int indexOfProduct(final String sku) {
		// Only entries with a non-empty productId are counted. For example, with productIds null,
		// "a", "", "b", indexOfProduct("b") is 1 and positionOf(1) is 3.
		int index = 0;
		for (PublicationEntry entry : entries) {
			if (entry.productId != null && entry.productId.length() > 0) {
				if (entry.productId.equals(sku)) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	/** The position in entries of the product at this place among the issues for sale. */
	int positionOf(final int productIndex) {
		int index = 0;
		for (int position = 0; position < entries.length; position++) {
			// Short-circuiting means index advances only for entries that are for sale.
			if (entries[position].productId != null && entries[position].productId.length() > 0 && index++ == productIndex) {
				return position;
			}
		}
		return -1;
	}

	int positionOf(final String name) {

		// An unknown name returns null, and unboxing it throws NullPointerException.
		return (Integer)indexByName.get(name);

	}

	// Builds the library items, leaving out hidden entries unless includeHidden is set.
	LibraryItem[] toLibraryItems(final boolean includeHidden) {

		// The array is sized from hiddenIssues, which must match the number of entries flagged
		// hidden. Fewer hidden entries leave trailing nulls, and more throw
		// ArrayIndexOutOfBoundsException.
		final int skipped = includeHidden ? 0 : frontEnd.hiddenIssues.size();
		final LibraryItem[] items = new LibraryItem[entries.length - skipped];
		final int length = entries.length;
		int count = 0;

		for (int index = 0; index < length; index++) {
			// Reads FrontEnd's current index rather than this one, so both must be the same
			// object.
			final PublicationEntry entry = frontEnd.publicationIndex.entries[index];
			if (includeHidden || !entry.hidden) {
				// The flag passed is true for any entry that is not a single issue, and for a
				// locked one.
				items[count] = new LibraryItem(entry.name, entry.code, entry.size, !entry.isSingleIssue() || entry.locked, entry.status, entry.description, entry.id, entry.version);
				count++;
			}
		}

		return items;

	}

	boolean isBusy() {

		return updating || refreshing;

	}

}

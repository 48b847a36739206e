package com.quavaren.player.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Owned by a Layout. The allocate methods replace an array and fill every slot with a new element.
 */
public final class Region {
	public Column[] columns;
	// range[0] caches the number of hidden lines, range[1] the number of visible ones; -1 means not counted yet
	public int[] range;
	public int index;
	public Label[] labels;
	public GalleryItem[] lines;
	public TextBoxItem[] borders;
	public boolean visible;
	public AudioItem[] styles;
	public ImageItem[] rows;
	public Image[] images;
	private List ids;
	final Layout layout;

	public Region(Layout layout) {
		this.layout = layout;
		this.range = new int[] { -1, -1 };
		this.index = 0;
		this.ids = new ArrayList();
	}

	public final void allocateImages(int count) {
		this.images = new Image[count];
	}

	/**
	 * Returns true when any part has content: hidden lines, rows, columns, labels, styles, visible
	 * lines or borders. It returns false only when every part is absent or empty.
	 */
	public final boolean isIncomplete() {
		int allEmpty = 0;
		boolean hasContent = !areLinesFilled() || !hasNoRows() || !hasNoColumns() || (this.labels != null && this.labels.length != 0);
		if (!(hasContent || !hasNoStyles() || !hasNoVisibleLines() || !hasNoBorders())) {
			allEmpty = 1;
		}
		return allEmpty == 0;
	}

	/**
	 * The count is cached in range[1] on first call. Changing lines or an overlay's visibility
	 * afterwards leaves the cached count stale. lines must be non-null here or this throws.
	 */
	public final int countVisibleLines() {
		int count;
		if (this.range[1] == -1) {
			count = 0;
			for (int i = 0; i < this.lines.length; i++) {
				if (this.lines[i] != null && this.lines[i].overlay.visible) {
					count++;
				}
			}
			this.range[1] = count;
		} else {
			count = this.range[1];
		}
		return count;
	}

	public final void allocateLines(int count) {
		this.lines = new GalleryItem[count];
		for (int i = 0; i < count; i++) {
			this.lines[i] = new GalleryItem();
		}
	}

	/**
	 * True when lines is null or every line is visible. Example: 5 lines with 3 visible gives
	 * range[0] = 2, so the result is false. The result is cached like the visible count.
	 */
	public final boolean areLinesFilled() {
		boolean result = false;
		if (this.lines != null) {
			if (this.range[0] == -1) {
				this.range[0] = this.lines.length - countVisibleLines();
			}
			if (this.range[0] != 0) {
				return result;
			}
		}
		result = true;
		return result;
	}

	public final void allocateRows(int count) {
		this.rows = new ImageItem[count];
		for (int i = 0; i < count; i++) {
			this.rows[i] = new ImageItem();
		}
	}

	public final boolean hasNoVisibleLines() {
		return this.lines == null || countVisibleLines() == 0;
	}

	/**
	 * Guards only the upper bound. A negative i still throws.
	 */
	public final boolean hasRowAt(int i) {
		return i < this.rows.length && this.rows[i] != null;
	}

	public final boolean hasNoRows() {
		return this.rows == null || this.rows.length == 0;
	}

	public final void addId(int id) {
		this.ids.add(Integer.valueOf(id));
	}

	public final boolean hasNoBorders() {
		boolean empty = this.borders == null || this.borders.length == 0;
		return empty;
	}

	/**
	 * The int is boxed, so this searches by value and not by list position. Returns -1 when the id
	 * is absent.
	 */
	public final int indexOfId(int id) {
		return this.ids.indexOf(id);
	}

	public final boolean hasNoColumns() {
		return this.columns == null || this.columns.length == 0;
	}

	public final void allocateColumns(int count) {
		this.columns = new Column[count];
		for (int i = 0; i < count; i++) {
			this.columns[i] = new Column();
		}
	}

	public final boolean hasNoStyles() {
		return this.styles == null || this.styles.length == 0;
	}

	public final void allocateLabels(int count) {
		this.labels = new Label[count];
		for (int i = 0; i < count; i++) {
			this.labels[i] = new Label();
		}
	}

	public final void allocateStyles(int count) {
		this.styles = new AudioItem[count];
		for (int i = 0; i < count; i++) {
			this.styles[i] = new AudioItem();
		}
	}

	public final void allocateBorders(int count) {
		this.borders = new TextBoxItem[count];
		for (int i = 0; i < count; i++) {
			this.borders[i] = new TextBoxItem();
		}
	}
}

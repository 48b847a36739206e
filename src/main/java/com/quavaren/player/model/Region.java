package com.quavaren.player.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Owned by a Layout. The allocate methods replace an array and fill every slot with a new element.
 */
public final class Region {
	public Column[] videos;
	// range[0] caches the number of hidden galleries, range[1] the number of visible ones; -1 means not counted yet
	public int[] range;
	public int index;
	public Label[] youtubes;
	public GalleryItem[] galleries;
	public TextBoxItem[] textBoxes;
	public boolean visible;
	public AudioItem[] audios;
	public ImageItem[] images;
	public Image[] items;
	private List ids;
	final Layout layout;

	public Region(Layout layout) {
		this.layout = layout;
		this.range = new int[] { -1, -1 };
		this.index = 0;
		this.ids = new ArrayList();
	}

	public final void allocateItems(int count) {
		this.items = new Image[count];
	}

	/**
	 * Returns true when any part has content: hidden galleries, images, videos, youtubes, audios, visible
	 * galleries or textBoxes. It returns false only when every part is absent or empty.
	 */
	public final boolean isIncomplete() {
		int allEmpty = 0;
		boolean hasContent = !areLinesFilled() || !hasNoPictures() || !hasNoVideos() || (this.youtubes != null && this.youtubes.length != 0);
		if (!(hasContent || !hasNoAudios() || !hasNoGalleries() || !hasNoTextBoxes())) {
			allEmpty = 1;
		}
		return allEmpty == 0;
	}

	/**
	 * The count is cached in range[1] on first call. Changing galleries or an overlay's visibility
	 * afterwards leaves the cached count stale. galleries must be non-null here or this throws.
	 */
	public final int countVisibleLines() {
		int count;
		if (this.range[1] == -1) {
			count = 0;
			for (int i = 0; i < this.galleries.length; i++) {
				if (this.galleries[i] != null && this.galleries[i].overlay.visible) {
					count++;
				}
			}
			this.range[1] = count;
		} else {
			count = this.range[1];
		}
		return count;
	}

	public final void setGalleryCount(int count) {
		this.galleries = new GalleryItem[count];
		for (int i = 0; i < count; i++) {
			this.galleries[i] = new GalleryItem();
		}
	}

	/**
	 * True when galleries is null or every line is visible. Example: 5 galleries with 3 visible gives
	 * range[0] = 2, so the result is false. The result is cached like the visible count.
	 */
	public final boolean areLinesFilled() {
		boolean result = false;
		if (this.galleries != null) {
			if (this.range[0] == -1) {
				this.range[0] = this.galleries.length - countVisibleLines();
			}
			if (this.range[0] != 0) {
				return result;
			}
		}
		result = true;
		return result;
	}

	public final void setImageCount(int count) {
		this.images = new ImageItem[count];
		for (int i = 0; i < count; i++) {
			this.images[i] = new ImageItem();
		}
	}

	public final boolean hasNoGalleries() {
		return this.galleries == null || countVisibleLines() == 0;
	}

	/**
	 * Guards only the upper bound. A negative i still throws.
	 */
	public final boolean hasPictureAt(int i) {
		return i < this.images.length && this.images[i] != null;
	}

	public final boolean hasNoPictures() {
		return this.images == null || this.images.length == 0;
	}

	public final void addId(int id) {
		this.ids.add(Integer.valueOf(id));
	}

	public final boolean hasNoTextBoxes() {
		boolean empty = this.textBoxes == null || this.textBoxes.length == 0;
		return empty;
	}

	/**
	 * The int is boxed, so this searches by value and not by list position. Returns -1 when the id
	 * is absent.
	 */
	public final int indexOfId(int id) {
		return this.ids.indexOf(id);
	}

	public final boolean hasNoVideos() {
		return this.videos == null || this.videos.length == 0;
	}

	public final void setVideoCount(int count) {
		this.videos = new Column[count];
		for (int i = 0; i < count; i++) {
			this.videos[i] = new Column();
		}
	}

	public final boolean hasNoAudios() {
		return this.audios == null || this.audios.length == 0;
	}

	public final void setYoutubeCount(int count) {
		this.youtubes = new Label[count];
		for (int i = 0; i < count; i++) {
			this.youtubes[i] = new Label();
		}
	}

	public final void setAudioCount(int count) {
		this.audios = new AudioItem[count];
		for (int i = 0; i < count; i++) {
			this.audios[i] = new AudioItem();
		}
	}

	public final void setTextBoxCount(int count) {
		this.textBoxes = new TextBoxItem[count];
		for (int i = 0; i < count; i++) {
			this.textBoxes[i] = new TextBoxItem();
		}
	}
}

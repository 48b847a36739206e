/*
 * Carries a gallery's photo arrays, count, result code and selected index between activities as a
 * Parcelable: setPhotos fills it on the sending side, writeToParcel flattens it, CREATOR rebuilds
 * a copy on the receiving side, and the getters read it back.
 */
package com.quavaren.player.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The photos of a gallery, handed from the reader to the full-screen gallery: ids, image paths,
 * names and titles, the image count and the gallery's result code.
 */
public final class PhotoGalleryParceable implements Parcelable {
	private int[] imageIds;
	private String[] imagePaths;
	private String[] imageNames;
	private String[] imageTitles;
	private int imageCount;
	private int resultCode;
	private int selectedIndex;

	public static final Parcelable.Creator<PhotoGalleryParceable> CREATOR = new Parcelable.Creator<PhotoGalleryParceable>() {
		// Reads the fields in exactly the order writeToParcel writes them; changing one order
		// without the other shifts every later field.
		@Override
		public PhotoGalleryParceable createFromParcel(Parcel in) {
			final PhotoGalleryParceable p = new PhotoGalleryParceable();
			p.imageIds = in.createIntArray();
			p.imagePaths = in.createStringArray();
			p.imageNames = in.createStringArray();
			p.imageTitles = in.createStringArray();
			p.imageCount = in.readInt();
			p.resultCode = in.readInt();
			p.selectedIndex = in.readInt();
			return p;
		}

		@Override
		public PhotoGalleryParceable[] newArray(int size) {
			return new PhotoGalleryParceable[size];
		}
	};

	/**
	 * Keeps the given arrays by reference; the count is stored as given, not taken from an array
	 * length, and the selected index is not touched, so it stays 0 on a new object.
	 */
	public void setPhotos(int[] ids, String[] paths, String[] names, String[] titles, int count, int resultCode) {
		this.imageIds = ids;
		this.imagePaths = paths;
		this.imageNames = names;
		this.imageTitles = titles;
		this.imageCount = count;
		this.resultCode = resultCode;
	}

	public int[] getImageIds() {
		return imageIds;
	}

	public String[] getImagePaths() {
		return imagePaths;
	}

	public String[] getImageNames() {
		return imageNames;
	}

	public String[] getImageTitles() {
		return imageTitles;
	}

	public int getImageCount() {
		return imageCount;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeIntArray(imageIds);
		out.writeStringArray(imagePaths);
		out.writeStringArray(imageNames);
		out.writeStringArray(imageTitles);
		out.writeInt(imageCount);
		out.writeInt(resultCode);
		out.writeInt(selectedIndex);
	}
}

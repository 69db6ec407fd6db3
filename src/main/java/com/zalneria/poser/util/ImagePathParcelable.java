/*
 * Carries an image across Android parcels as its path string alone. createFromImages turns images
 * into these parcelables, and lookUpImages turns them back into images through the module
 * manager's path lookup.
 */
package com.zalneria.poser.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalneria.poser.module.Image;
import com.zalneria.poser.module.ModuleManager;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ImagePathParcelable implements Parcelable
{
	private final String imagePath;

	/**
	 * Reads the single string that writeToParcel writes; the two must keep the same order and
	 * type.
	 */
	public ImagePathParcelable(Parcel source) {
		imagePath = source.readString();
	}

	public ImagePathParcelable(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public int describeContents()
	{
		// Only a path string is written, so no special content such as a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(imagePath);
	}

	public static final Creator<ImagePathParcelable> CREATOR = new Creator<ImagePathParcelable>() {
		@Override
		public ImagePathParcelable createFromParcel(Parcel source) {
			return new ImagePathParcelable(source);
		}

        @Override
		public ImagePathParcelable[] newArray(int size) {
			return new ImagePathParcelable[size];
		}
	};

	public static ArrayList<ImagePathParcelable> createFromImages(List<Image> images)
	{
		ArrayList<ImagePathParcelable> parcelables = Lists.newArrayList();

		for (Image image : images) {
			// The path comes from toPathString, and lookUpImages resolves that same string back to
			// an image.
			parcelables.add(new ImagePathParcelable(image.toPathString()));
		}

		return parcelables;
	}

	public static List<Image> lookUpImages(ModuleManager modules, Iterable<ImagePathParcelable> paths)
	{
		List<Image> images = Lists.newArrayList();

		for (ImagePathParcelable path : paths) {
			// Adds one entry per path in input order, holding whatever findImageFromPath returns
			// for it.
			images.add(modules.findImageFromPath(path.imagePath));
		}

		return images;
	}
}

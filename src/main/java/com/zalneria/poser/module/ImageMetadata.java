/*
 * Wraps the Properties loaded for one image and exposes its thumbnail scale, x and y offset, width
 * and height as doubles. Each getter parses the stored string, defaulting to 1 for scale and 0 for
 * the rest, and each setter writes only when the value differs, returning whether it did so
 * callers know when saving is worth doing. The flag records whether the properties came from an
 * existing file.
 */
package com.zalneria.poser.module;

import java.util.Properties;

public class ImageMetadata {
	private static final String ZERO = "0";
	private static final String KEY_THUMBNAIL_SCALE = "thumbnail.scale";
	private static final String KEY_THUMBNAIL_OFFSET_X = "thumbnail.offset.x";
	private static final String KEY_THUMBNAIL_OFFSET_Y = "thumbnail.offset.y";
	private static final String KEY_THUMBNAIL_WIDTH = "thumbnail.width";
	private static final String KEY_THUMBNAIL_HEIGHT = "thumbnail.height";
	
	private Properties metadata;
	private boolean loadedFromFile;
	
	ImageMetadata(Properties metadata, boolean loadedFromFile) {
		this.metadata = metadata;
		this.loadedFromFile = loadedFromFile;
	}
	
	public boolean hasThumbnailScale() {
		return metadata.containsKey(KEY_THUMBNAIL_SCALE);
	}
	
	public double getThumbnailScale() {
		return getDoubleValue(KEY_THUMBNAIL_SCALE, "1");
	}
	
	public boolean setThumbnailScale(double value) {
		return setIfNotEqual(KEY_THUMBNAIL_SCALE, getThumbnailScale(), value);
	}
	
	public boolean hasThumbnailOffsetX() {
		return metadata.containsKey(KEY_THUMBNAIL_OFFSET_X);
	}
	
	public double getThumbnailOffsetX() {
		return getDoubleValue(KEY_THUMBNAIL_OFFSET_X);
	}
	
	public boolean setThumbnailOffsetX(double value) {
		return setIfNotEqual(KEY_THUMBNAIL_OFFSET_X, getThumbnailOffsetX(), value);
	}
	
	public boolean hasThumbnailOffsetY() {
		return metadata.containsKey(KEY_THUMBNAIL_OFFSET_Y);
	}
	
	public double getThumbnailOffsetY() {
		return getDoubleValue(KEY_THUMBNAIL_OFFSET_Y);
	}
	
	public boolean setThumbnailOffsetY(double value) {
		return setIfNotEqual(KEY_THUMBNAIL_OFFSET_Y, getThumbnailOffsetY(), value);
	}
	
	public boolean hasThumbnailWidth() {
		return metadata.containsKey(KEY_THUMBNAIL_WIDTH);
	}
	
	public double getThumbnailWidth() {
		return getDoubleValue(KEY_THUMBNAIL_WIDTH);
	}
	
	public boolean setThumbnailWidth(double value) {
		return setIfNotEqual(KEY_THUMBNAIL_WIDTH, getThumbnailWidth(), value);
	}
	
	public boolean hasThumbnailHeight() {
		return metadata.containsKey(KEY_THUMBNAIL_HEIGHT);
	}
	
	public double getThumbnailHeight() {
		return getDoubleValue(KEY_THUMBNAIL_HEIGHT);
	}
	
	public boolean setThumbnailHeight(double value) {
		return setIfNotEqual(KEY_THUMBNAIL_HEIGHT, getThumbnailHeight(), value);
	}
	
	public boolean isLoadedFromFile() {
		return this.loadedFromFile;
	}
	
	private double getDoubleValue(String key) {
		return getDoubleValue(key, ZERO);
	}
	
	private double getDoubleValue(String key, String defaultValue) {
		// An absent key takes the default; a stored "NaN" reads as 0, and a non-numeric string
		// makes Double.valueOf throw NumberFormatException.
		double value = Double.valueOf(metadata.getProperty(key, defaultValue));
		return Double.isNaN(value) ? 0 : value;
	}
	
	private <T> boolean setIfNotEqual(String key, T oldValue, T newValue) {
		boolean changed;
		// Doubles arrive boxed, so equality is Double.equals: setting 0.5 over a stored 0.5
		// returns false and writes nothing.
		if (oldValue != null && oldValue.equals(newValue)) {
			changed = false;
		} else {
		    System.err.println(key + " is changed. (" + oldValue + ", " + newValue + ")");
			// Stores the value's toString, which getDoubleValue parses back on the next read.
			metadata.setProperty(key, newValue.toString());
			changed = true;
		}		
		
    	return changed;
	}
	
	/**
	 * Package-private so Module can write the raw properties to disk.
	 */
	Properties getMetadata() {
		return metadata;
	}	
}

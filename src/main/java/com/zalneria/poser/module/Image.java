/*
 * Models one pose image of a category as a Jackson-mapped bean: id, texts, the file names of its
 * picture and optional thumbnail, and a link back to its category. The file accessors resolve
 * those names against the directory of the category's module. toPathString joins the category's
 * path with the id, and that path is what identifies the image elsewhere. The derived accessors
 * are kept out of JSON with @JsonIgnore.
 */
package com.zalneria.poser.module;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Strings;

import java.io.File;

/**
 * A pose image of a category. Its image and thumbnail are file names in the module's directory.
 */
public class Image implements Identifiable<String> {
	private String id;
	private String image;
	private String thumbnail;
	private String title;
	private String description;
	private String guide;
	private Category category;
	private ImageMetadata metadata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * False for both a null and an empty thumbnail name, so callers can fall back to the main
	 * image in either case.
	 */
	public boolean hasThumbnail() {
		return !Strings.isNullOrEmpty(thumbnail);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	/**
	 * Jackson treats this as the child side of a parent link named "category". The category is not
	 * written out with the image, which keeps serialization from looping back into its parent.
	 */
	@JsonBackReference("category")
	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * Needs the category and its module to be set first; with no category this throws a
	 * NullPointerException.
	 */
	@JsonIgnore
	public File getImageFile() {
		return new File(category.getModule().getPath(), image);
	}

	@JsonIgnore
	public File getThumbnailFile() {
		return new File(category.getModule().getPath(), thumbnail);
	}

	/**
	 * This getter and the setter below are both ignored by Jackson, so metadata is only attached
	 * in code and never read from the module's JSON.
	 */
	@JsonIgnore
	public ImageMetadata getImageMetadata() {
		return metadata;
	}

	@JsonIgnore
	public void setMetadata(ImageMetadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * For example, a category path "Portrait/Women/Sitting" and the id "sitting-2" give
	 * "Portrait/Women/Sitting/sitting-2", the form the favorites store.
	 */
	public String toPathString() {
		return category.toPathString() + "/" + id;
	}

	/**
	 * Logs and debug output therefore show the same path that identifies the image.
	 */
	public String toString() {
		return toPathString();
	}
}

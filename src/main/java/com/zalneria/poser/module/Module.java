/*
 * The root of a category tree, tied to a folder on disk at path. It ends the parent-chain
 * recursion of Category by returning itself as the module and its own name as the path. From that
 * folder it loads guides from a guides subfolder, and reads and writes per-image metadata files
 * named after the image id; metadata is cached on the Image after the first read, so
 * saveImageMetadata writes whatever the caller changed in that cached object. createImageFileMap
 * indexes every image in the tree by its file names.
 */
package com.zalneria.poser.module;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Module is a top-level module category that holds all the categories and images.  Module encapsulate a unique module instances.
 */
public class Module extends Category {
	private String path;
	/**
	 * Shadows the id kept by Category, so getId and setId here never touch the inherited one.
	 */
	private String id;	
	private boolean topLevelHidden;
	private List<Guide> guides;
	
	public Module() {
		this.guides = Lists.newArrayList();
		this.id = "id_" + UUID.randomUUID().toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isTopLevelHidden() {
		return this.topLevelHidden;
	}
	
	public Module getModule() {
		return this;
	}
	
	@JsonIgnore
	public String getPath() {
		return this.path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String toPathString() {
		return getName();
	}
	
	@JsonIgnore
	public List<Guide> getGuides() {
		// Guides are loaded once, on first use, in file-name order. If none are found, loading is
		// tried again on each call. A file that fails to load is left out.
		if (guides.isEmpty()) {
			List<File> guideFiles = listGuideFiles();
			Collections.sort(guideFiles);
			for (File guideFile : guideFiles) {
				Guide guide = Guide.fromPropertiesFile(this, guideFile);
				if (guide != null) this.guides.add(guide);
			}
		}
		
		return guides;
	}
	
	private List<File> listGuideFiles() {
		File guideDir = new File(getPath(), "guides");
		File[] guideFiles = guideDir.listFiles(new FilenameFilter() {				
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		});
		
		if (guideFiles == null) {
			// listFiles returns null when the folder is missing or unreadable, which becomes an
			// empty list.
			guideFiles = new File[] {};
		}
		
		return Arrays.asList(guideFiles);
	}
	
	private File getMetadataPropertiesFile(Image image) {
		// An image with id "a1" in a module at /m maps to /m/a1.properties.
		return new File(this.path, image.getId() + ".properties");
	}
	
	public boolean hasMetadata(Image image) {
		Preconditions.checkNotNull(image, "image is null");
		boolean result;
		if (image.getId() == null) {
			result = false;
		} else {
			File propertiesFile = getMetadataPropertiesFile(image);
			result = propertiesFile.exists();
		}
		
		return result;
	}
	
	public ImageMetadata getMetadata(Image image) throws IOException {
		Preconditions.checkNotNull(image, "image is null");
		Preconditions.checkNotNull(image.getId(), "image.id is null");
		ImageMetadata imageMetadata;
		
		// Once metadata is attached to the image, later calls return it without touching the disk.
		if (image.getImageMetadata() != null) {
			imageMetadata = image.getImageMetadata();
		} else {
			Properties properties = new Properties();
			File propertiesFile = getMetadataPropertiesFile(image);
			boolean loadedFromFile = false;
			
			if (propertiesFile.exists()) {
				FileInputStream input = null;
				try {
					input = new FileInputStream(propertiesFile);
					properties.load(input);
				} finally {
					Closeables.close(input, false);
				}

				// A missing file still yields empty metadata, marked as not loaded from file, so
				// getters fall back to their defaults.
				loadedFromFile = true;
			}		
			
			image.setMetadata(new ImageMetadata(properties, loadedFromFile));
			imageMetadata = image.getImageMetadata();
		}
		
		return imageMetadata;
	}	
	
	public void saveImageMetadata(Image image) throws IOException {
		ImageMetadata metadata = image.getImageMetadata();
		// Nothing is written for an image that has no metadata attached.
		if (metadata != null) {
			File propertiesFile = getMetadataPropertiesFile(image);		
			FileOutputStream output = null;
			
			try {
				output = new FileOutputStream(propertiesFile);
				metadata.getMetadata().store(output, null);
			} finally {
				Closeables.close(output, false);
			}
		}
	}
	
	public Map<String, Image> createImageFileMap() {
		Map<String, Image> map = new HashMap<String, Image>();
		addImagesToMap(map, this);
		
		return map;
	}
	
	private void addImagesToMap(Map<String, Image> map, Category category) {
        // A category's single image is indexed by its image name but not by its thumbnail.
        if (category.getImage() != null) {
            map.put(category.getImage().getImage(), category.getImage());
        }
        for (Image image : category.getImages()) {
            // Keys collide across the tree when two images share a file name; the one visited
            // later replaces the earlier entry.
            map.put(image.getImage(), image);
            if (image.hasThumbnail()) {
                map.put(image.getThumbnail(), image);
            }
        }
        for (Category subcategory : category.getCategories()) {
            addImagesToMap(map, subcategory);
        }
	}
}

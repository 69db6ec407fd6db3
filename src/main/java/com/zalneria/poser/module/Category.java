/*
 * A tree of categories, each with its own image list, an optional single image and child
 * categories, plus a link to its parent. addSubCategory sets that link as it adds a child,
 * getCategories hands out immutable copies, and move transplants one category's children, parent,
 * images and position onto another. Image collection, pose counting and path building recurse down
 * the children, while getModule and toPathString recurse up until a Module answers for itself.
 */
package com.zalneria.poser.module;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.zalneria.poser.module.util.ImageNameComparator;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a category entity.  A category can have multiple categories as well as multiple images.
 */
public class Category implements Identifiable<String> {
	private String id;
	private String name;
	private String title;
	private String description;
	private Category parent;
	private List<Category> categories;
	/**
	 * Stays null until getImages or move sets it, so hasImages and getPoseCount treat null as no
	 * images.
	 */
	private List<Image> images;
	private Image image;
	
	public Category() {
		this(null);
	}
	
	public Category(String name) {
		this.name = name;
		this.categories = Lists.newArrayList();
		this.id = "id_" + UUID.randomUUID().toString();
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
	
	@JsonManagedReference("category")
	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	@JsonManagedReference("category")
	public List<Image> getImages() {
		if (images == null) {
			images = Lists.newArrayList();
		}
		return images;
	}
	
	@JsonIgnore
	public List<Image> getAggregatedImages() {
		return getAggregatedImages(Lists.<Image>newArrayList());
	}
	
    @JsonIgnore
    public List<Image> getAggregatedImages(Set<Category> categories) {
        return getAggregatedImages(Lists.<Image>newArrayList(), categories);
    }

	@JsonIgnore
	public boolean hasImages() {
		return images != null && !images.isEmpty();
	}

	/**
	 * Depth-first: this category's images, then each child's in list order, all appended to the
	 * one list passed down.
	 */
	private List<Image> getAggregatedImages(List<Image> images) {
		images.addAll(getImages());
		for (Category category : getCategories()) {
			category.getAggregatedImages(images);
		}
		return images;
	}
	
    private List<Image> getAggregatedImages(List<Image> images, Set<Category> categories) {
        // Children are visited whether or not this category is in the set, so a chosen grandchild
        // under an unchosen parent still contributes.
        if (categories.contains(this)) {
            images.addAll(getImages());
        }
        for (Category category : getCategories()) {
            category.getAggregatedImages(images, categories);
        }
        return images;
    }
	
	@JsonManagedReference("parent")
	public List<Category> getCategories() {
		return new ImmutableList.Builder<Category>().addAll(categories).build();
	}
	
	@JsonBackReference("parent")
	public Category getParent() {
		return parent;
	}
	
	public void setParent(Category parent) {
		this.parent = parent;
	}
	
	@JsonIgnore
	public Module getModule() {
		// Resolves by recursion up the parents until a Module returns itself; a Category whose
		// parent is null throws NullPointerException here.
		return parent.getModule();
	}
	
	public Category getSubCategory(String name) {
		Preconditions.checkNotNull(name, "expecting non-null value for 'name'");
		Category category;
		
		for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext(); ) {
			category = iterator.next();
			// The first child with a matching name wins; a later child with the same name is never
			// returned.
			if (name.equals(category.getName())) { return category; }
		}
		
		return null;
	}

	public void addSubCategory(Category category) {
		Preconditions.checkNotNull(category);
		// The parent link is set first so the child's getModule and toPathString resolve through
		// this category.
		category.setParent(this);
		categories.add(category);
	}
	
	public void removeSubCategory(Category category) {
		Preconditions.checkNotNull(category);
		categories.remove(category);
	}
	
	/**
	 * The destination takes over the origin's children, which then name it as their parent, and
	 * its parent and images, and replaces the origin at the same position. For example, if the
	 * origin is at index 2, the destination is inserted at 2, the origin shifts to 3 and is then
	 * removed. The origin must have a parent.
	 */
	public static void move(Category origin, Category destination) {
		destination.categories = origin.categories;
		for (Category child : destination.categories) {
			child.parent = destination;
		}
		destination.parent = origin.parent;
		destination.image = origin.image;
		destination.images = origin.images;
		
		int oldCategoryIndex = destination.parent.categories.indexOf(origin);
		destination.parent.categories.add(oldCategoryIndex, destination);
		destination.parent.removeSubCategory(origin);
		
		if (destination.image != null) {
			destination.image.setCategory(destination);
		}
		
		if (destination.images != null) {
			for (Image image : destination.images) {
				image.setCategory(destination);
			}
		}	
	}
	
	@JsonIgnore
	public int getPoseCount() {
		// Counts only the images list, not the single image, plus every descendant's count: 3
		// images here with children holding 2 and 0 gives 5.
		int count = images == null ? 0 : images.size();
		for (Category category : categories) {
			count += category.getPoseCount();
		}
		
		return count;
	}
	
	public String toString() {
		return this.name;
	}
	
	public String toPathString() {
		// Joins names up to the Module, which returns just its own name: module "Poses", child
		// "Standing", grandchild "Arms" gives "Poses/Standing/Arms".
		return parent.toPathString() + "/" + getName();
	}

	public void sortImages() {
		sortImages(new ImageNameComparator());
	}
	
	public void sortImages(Comparator<Image> comparator) {
		Collections.sort(getImages(), comparator);
	}

	public int hashCode() {
		// The hash depends on the name only, so renaming a category stored in a hashed set changes
		// where the set looks for it.
		return Objects.hashCode(this.name);
	}
}

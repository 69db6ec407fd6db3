/*
 * Holds one page's slice of gallery images together with a page number. It also splits a full
 * image list into consecutive pages of a fixed size.
 */
package com.zalneria.poser.view;

import com.zalneria.poser.module.Image;
import com.google.common.collect.Lists;

import java.util.List;

public class GalleryPage {

    public GalleryPage(List<Image> images, int pageNumber) {
        // Copies the list, so later changes to the caller's list don't alter the page.
        this.images = Lists.newArrayList(images);
        this.pageNumber = pageNumber;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int indexOf(Image image) {
        // Looks the image up by equals and returns -1 when it isn't on this page.
        return images.indexOf(image);
    }

    private List<Image> images;
    private int pageNumber;

    public static List<GalleryPage> createPages(List<Image> images, int imagesPerPage) {
        List<GalleryPage> pages = Lists.newArrayList();
        
        // imagesPerPage must be positive; with zero, i stays at 0 forever. Example: 7 images at 6
        // per page give pages of 6 and 1, and an empty list gives no pages.
        for (int i = 0; i < images.size(); i += imagesPerPage) {
            int count = Math.min(images.size() - i, imagesPerPage);
            
            List<Image> pageImages = Lists.newArrayList(images.subList(i, i + count));
            pages.add(new GalleryPage(pageImages, i));
        }
        
        return pages;
    }

}

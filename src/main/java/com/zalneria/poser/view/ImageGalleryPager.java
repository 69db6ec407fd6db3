/*
 * A ViewPager that lays out images as pages of rows by columns tiles, 2 columns by 3 rows unless
 * XML attributes set other values. setImages copies the images, splits them with
 * GalleryPage.createPages and installs a new adapter, which builds each page's grid of
 * ImageTileViews on demand. Each tile is tagged with its page and image and uses this pager as its
 * click listener. That is how onClick reports the touched image to the OnImageTouchListener.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalneria.poser.R;
import com.zalneria.poser.module.Image;
import com.google.common.collect.Lists;

import java.util.List;

public class ImageGalleryPager extends ViewPager implements View.OnClickListener {

    public static final int TAG_PAGE = 0;
    public static final int TAG_IMAGE = 1;

    /**
     * onClick calls this with the page and image tagged on the touched tile.
     */
    public static interface OnImageTouchListener {
        public boolean onImageTouch(GalleryPage containingPage, Image image);
    }

    public ImageGalleryPager(Context context) {
        super(context);
        initializeView();
    }

    public ImageGalleryPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ImageGalleryPager);

        // Field initializers have already run, so 2 columns, 3 rows and a 0-pixel divider are the
        // fallbacks when an attribute is absent.
        this.columns = attributes.getInt(R.styleable.ImageGalleryPager_columns, this.columns);
        this.rows = attributes.getInt(R.styleable.ImageGalleryPager_rows, this.rows);
        this.dividerWidth = attributes.getDimensionPixelSize(R.styleable.ImageGalleryPager_dividerWidth, this.dividerWidth);

        setOffscreenPageLimit(0);
        // The divider width also serves as the gap between pages.
        setPageMargin(this.dividerWidth);

        attributes.recycle();
    }

    public void setImages(Iterable<Image> images) {
        // This copy is what getImages returns and what jumpToImage searches.
        this.images = Lists.newArrayList(images);
        List<GalleryPage> pages = GalleryPage.createPages(this.images, this.rows * this.columns);
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getContext(), pages, this.columns, this.rows);
        setAdapter(adapter);
    }

    public List<Image> getImages() {
        return images;
    }

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        onImageTouchListener = listener;
    }

    public void jumpToImage(Image image) {
        int index = images.indexOf(image);
        // The page is the image's index divided by the images per page; with 2x3 tiles, index 7
        // lands on page 1.
        setCurrentItem(index == 0 ? 0 : index / (rows * columns));
    }

    private void initializeView() {
        // The only-context constructor runs this before any images are set, so it starts with the
        // empty list and no pages.
        List<GalleryPage> pages = GalleryPage.createPages(this.images, this.rows * this.columns);
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getContext(), pages, this.columns, this.rows);
        setAdapter(adapter);
    }

    @Override
    public void onClick(View sender) {
        if (onImageTouchListener != null) {

            GalleryPage page = (GalleryPage) sender.getTag(R.id.tag_gallery_page);
            Image image = (Image) sender.getTag(R.id.tag_gallery_image);
            // instantiateItem sets both tags on every tile it builds, so a missing tag means the
            // click came from a view the adapter didn't create.
            if (page == null || image == null) {
                throw new RuntimeException("Excpecting TAG_PAGE and TAG_IMAGE to be set on touchable view: " + sender.toString());
            }

            onImageTouchListener.onImageTouch(page, image);
        }
    }

    private int columns = 2;
    private int rows = 3;
    private int dividerWidth;
    private List<Image> images = Lists.newArrayList();
    private OnImageTouchListener onImageTouchListener;

    private final class GalleryPagerAdapter extends PagerAdapter {

        public GalleryPagerAdapter(Context context, List<GalleryPage> pages, int columns, int rows) {
            this.context = context;
            this.pages = pages;
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root layout is itself the page key, so identity equality matches them.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages aren't cached; a page scrolled out of range is removed and rebuilt when it
            // returns.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout galleryLayout = (LinearLayout) inflater.inflate(R.layout.gallery_layout, container, false);

            // Each row has height 0 and weight 1 out of a sum of rows, so rows split the page
            // height evenly. A short last page still reserves space for the missing rows.
            galleryLayout.setWeightSum(this.rows);

            int imageCounter = 0;
            LinearLayout currentRow = null;

            GalleryPage page = pages.get(position);

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            // The same two layout params objects are shared by every row and every tile on the
            // page.
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

            for (Image image : page.getImages()) {

                int indexOnRow = imageCounter % this.columns;

                ImageTileView imageView = ImageTileView.createFromImage(this.context, image);
                imageView.setTag(R.id.tag_gallery_page, page);
                imageView.setTag(R.id.tag_gallery_image, image);
                imageView.setClickable(true);
                imageView.setOnClickListener(ImageGalleryPager.this);
                imageView.setLayoutParams(imageLayoutParams);

                // A new row starts at every columns-th image; with 2 columns, images 0, 2 and 4
                // open rows.
                if (imageCounter % this.columns == 0) {
                    currentRow = new LinearLayout(this.context);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    currentRow.setWeightSum(this.columns);
                    currentRow.setLayoutParams(rowLayoutParams);

                    // Every row except the last gets bottom padding. With 6 images in 2 columns,
                    // rows start at 0, 2 and 4, and only 4 fails the check 4 < 6 - 2.
                    if (imageCounter < page.getImages().size() - this.columns) {
                        currentRow.setPadding(0, 0, 0, dividerWidth);
                    }

                    galleryLayout.addView(currentRow);
                }

                // Tiles after the first in a row get left padding, so dividers fall only between
                // tiles.
                if (indexOnRow > 0) {
                    imageView.setPadding(dividerWidth, 0, 0, 0);
                }

                currentRow.addView(imageView);

                imageCounter++;
            }

            ((ViewPager) container).addView(galleryLayout, 0);

            // The returned layout is the key that isViewFromObject compares against.
            return galleryLayout;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            GalleryPage page = pages.get(position);
            // createPages never makes an empty page, so a first image always exists, and its
            // category title serves as the page title.
            Image image = page.getImages().get(0);
            return image.getCategory().getTitle();
        }

        private final int columns;
        private final int rows;
        private Context context;
        private List<GalleryPage> pages;

    }

}

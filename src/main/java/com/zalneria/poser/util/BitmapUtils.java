/*
 * Decodes image files and resources into bitmaps, sized down to limit memory. Most loaders first
 * decode bounds only to learn the pixel size, then pick an inSampleSize from it, then decode
 * through loadFromFile(File, Options). The class also rotates bitmaps and recycles the bitmap held
 * by an ImageView.
 */
package com.zalneria.poser.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalneria.poser.module.Image;
import com.google.common.base.Preconditions;

import java.io.File;

public class BitmapUtils
{
	private static final String TAG = BitmapUtils.class.getName();

	private BitmapUtils() {
        // Utility class. Do not instantiate
    }

	public static Bitmap loadFromResource(Resources resources, int resource) {
		Options options = new Options();
		return BitmapFactory.decodeResource(resources, resource, options);
	}

	public static Options createDefaultOptions()
	{
		Options options = new BitmapFactory.Options();

		options.inPurgeable = true;
		options.inInputShareable = true;

		return options;
	}

	/**
	 * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
	 * pixels.
	 */
	public static Point getBitmapSize(File file)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		return new Point(options.outWidth, options.outHeight);
	}

	public static Bitmap loadFromImage(Image image) {
		return loadFromFile(image.getImageFile());
	}

	public static Bitmap loadFromImage(Image image, BitmapFactory.Options options) {
		return loadFromFile(image.getImageFile(), options);
	}

	public static Bitmap loadFromFile(File file)
	{
		String path = file.getAbsolutePath();

		Options options = BitmapUtils.createDefaultOptions();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

    	// The same Options object is reused: bounds from the first pass feed the sample size, then
    	// inJustDecodeBounds is cleared so the second pass decodes pixels.
    	options.inSampleSize = calculateSampleSize(options.outWidth * options.outHeight);
    	options.inJustDecodeBounds = false;

		return loadFromFile(file, options);
	}

	public static Bitmap loadForTargetScreen(File file, Point sizeInPx)
	{
		Point bitmapSize = getBitmapSize(file);
		Options options = createDefaultOptions();

		// Example: a 4000x3000 file for a 1080x1920 screen gives ratios 3.70 and 1.56, which round
		// to 4 and 2; the smaller, 2, is used.
		options.inSampleSize = calculateSampleSize(bitmapSize, sizeInPx);

		return loadFromFile(file, options);
	}

	public static Bitmap loadFromFile(File file, int newWidth, int newHeight)
	{
        Preconditions.checkState(newWidth > 0 || newHeight > 0, "width and height can't both be zero");

        String path = file.getAbsolutePath();

        Options options = new BitmapFactory.Options();

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        float scale = 0;

        // An unset width scales by height, keeping the aspect ratio
        if (newWidth <= 0) {
            scale = (float) newHeight / options.outHeight;
        } else {
            scale = (float) newWidth / options.outWidth;
        }

        // Example: newWidth 800 on a 4000x3000 file gives a scale of 0.2 and an 800x600 result.
        int scaledWidth = (int)(options.outWidth * scale);
        int scaledHeight = (int)(options.outHeight * scale);

        // The pixels come from the sample-capped full load, then are scaled to the size computed
        // from the original bounds.
        Bitmap fullSize = loadFromFile(file);

        return Bitmap.createScaledBitmap(fullSize, scaledWidth, scaledHeight, true);
	}

	public static Bitmap loadFromFile(File file, Options options) {
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static Bitmap rotate(Bitmap bitmap, float degrees)
	{
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static int calculateSampleSize(int totalPixels)
	{
		// The cap is 1,572,864 pixels, and the division is integer: a 4000x3000 image (12,000,000
		// pixels) gives 7, and anything at or under the cap gives 1.
		final int MAX_BITMAP_SIZE = 1024 * 1024 * 3 / 2;

        if (totalPixels > MAX_BITMAP_SIZE) {
        	return totalPixels / MAX_BITMAP_SIZE;
        }

        return 1;
	}

	public static int calculateSampleSize(File file)
	{
		Point size = getBitmapSize(file);

		return calculateSampleSize(size.x * size.y);
	}

	public static int calculateSampleSize(int srcWidth, int srcHeight, int targetWidth, int targetHeight)
	{
		float widthRatio = (float) srcWidth / targetWidth;
		float heightRatio = (float) srcHeight / targetHeight;

		// Each ratio is rounded to the nearest whole number, not down, and the smaller is taken; a
		// source smaller than the target can round to 0.
		return Math.min(Math.round(widthRatio), Math.round(heightRatio));
	}

	public static int calculateSampleSize(Point src, Point target)
	{
		return calculateSampleSize(src.x, src.y, target.x, target.y);
	}

	public static void recycle(ImageView view)
	{
		// The cast requires the view to hold a BitmapDrawable, and any other drawable type throws
		// ClassCastException; once recycled, the bitmap must not be drawn again.
		BitmapDrawable drawable = (BitmapDrawable)view.getDrawable();

		if (drawable != null) {
			drawable.getBitmap().recycle();
		}
	}
}

package com.zalneria.poser.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.os.AsyncTask;

import java.io.File;

/**
 * Settings must be made before execute(); they are read on the background thread.
 */
public abstract class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap>
{
	private final File file;

	private int width = -1;
	private int height = -1;
	private float rotation = 0;
	private Options options;
	private Point targetScreen = null;

	public BitmapLoaderTask(File file) {
		this.file = file;
	}

	/**
	 * Created lazily so that a null options field means no sample size was ever set.
	 */
	private Options getOptions()
	{
		if (options == null) {
			options = new Options();
		}

		return options;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setSampleSize(int sampleSize) {
		getOptions().inSampleSize = sampleSize;
	}

	public void setTargetScreenSize(int x, int y) {
		setTargetScreenSize(new Point(x, y));
	}

	public void setTargetScreenSize(Point sizeInPx)
	{
		this.targetScreen = sizeInPx;
	}

	/**
	 * Order of precedence: explicit width or height, then a sample size, then the target screen,
	 * then the default size cap. Returns null when the file is missing or does not decode.
	 */
	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap bitmap = null;

		if (!file.exists()) {
			return null;
		} else {
			if (width <= 0 && height <= 0) {
				if (options != null) {
					bitmap = BitmapUtils.loadFromFile(file, options);
				} else if (targetScreen != null) {
					bitmap = BitmapUtils.loadForTargetScreen(file, targetScreen);
				} else {
					bitmap = BitmapUtils.loadFromFile(file);
				}
			} else {
				bitmap = BitmapUtils.loadFromFile(file, width, height);
			}

			// Rotation applies after any branch; a file that does not decode stays null.
			if (rotation != 0 && bitmap != null) {
				bitmap = BitmapUtils.rotate(bitmap, rotation);
			}
		}

		return bitmap;
	}
}

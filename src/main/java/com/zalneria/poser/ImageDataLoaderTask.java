/*
 * Background task that checks whether an image is marked as a favorite. doInBackground queries the
 * application's favorites database by the image's path string and returns the answer in an
 * ImageData holder; no result handler is defined here.
 */
package com.zalneria.poser;

import android.content.Context;
import android.os.AsyncTask;

import com.zalneria.poser.favorites.Favorite;
import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.module.Image;

public class ImageDataLoaderTask extends AsyncTask<Void, Void, ImageDataLoaderTask.ImageData>
{
    static public class ImageData
    {
        public boolean favorite = false;
    }

    private final Image image;
    private final Context context;

    public ImageDataLoaderTask(Image image, Context context)
    {
        this.image = image;
        this.context = context;
    }

    @Override
    protected ImageData doInBackground(Void... args)
    {
        ImageData imageData = new ImageData();

        PoserApplication application = PoserApplication.getApplication(context);
        FavoritesDatabase favoritesDatabase = application.getFavoritesDatabase();
        Favorite favorite = favoritesDatabase.getFavorite(image.toPathString());

        // Any stored entry counts as a favorite; a missing one gives false.
        imageData.favorite = favorite != null;

        return imageData;
    }
}

/*
 * Loads favorite images off the main thread. Each stored favorite path is resolved through the
 * module manager, and favorites whose image can't be found are deleted from the database.
 */
package com.zalneria.poser.util;

import android.os.AsyncTask;
import android.util.Log;

import com.zalneria.poser.favorites.Favorite;
import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.module.ModuleManager;
import com.google.common.collect.Lists;

import java.util.List;

public class LoadFavoritesTask extends AsyncTask<Void, Void, List<Image>>
{
	private static final String TAG = LoadFavoritesTask.class.getName();

	private final ModuleManager moduleManager;
	private final FavoritesDatabase favoritesDB;

	public LoadFavoritesTask(ModuleManager moduleManager, FavoritesDatabase favoritesDB) {
		this.moduleManager = moduleManager;
		this.favoritesDB = favoritesDB;
	}

	@Override
	protected List<Image> doInBackground(Void... params)
	{
		List<Image> images = Lists.newArrayList();

		List<Favorite> favoriteList = favoritesDB.listFavorites();

		for (Favorite favorite : favoriteList) {
			Image image = moduleManager.findImageFromPath(favorite.getPath());

			// A null lookup both skips the image and removes the favorite, so loading prunes the
			// database as a side effect; the result keeps the order of listFavorites.
			if (image == null) {
				Log.w(TAG, "Unable to load image for favorite (" + favorite.getPath() + "). Deleting...");

				favoritesDB.deleteFavorite(favorite);
			} else {
				images.add(image);
			}
		}

		return images;
	}
}

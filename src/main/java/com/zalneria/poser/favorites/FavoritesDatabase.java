/*
 * Stores favorite poses as rows of image paths in a one-table SQLite database managed through
 * SQLiteOpenHelper. The helper calls onCreate to build the table and its index the first time the
 * database is opened. Callers add and remove favorites by path, and can list all of them or look
 * one up. Each call opens the readable or writable database through the helper.
 */
package com.zalneria.poser.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.collect.Lists;

import java.util.List;

public class FavoritesDatabase extends SQLiteOpenHelper {

	public static final String TAG = FavoritesDatabase.class.getName();
	
	private static final String DB_NAME = "FavoritesDatabase";
	private static final int DB_VERSION = 1;
	
	private static final String SQL_CREATE =
		"create table favorites (" +
			"\timage_path TEXT not null " +
		")";
	
	/**
	 * The index on image_path serves the path lookups in getFavorite and deleteFavorite.
	 */
	private static final String SQL_CREATE_INDEX =
		"create index favorites_index on favorites (image_path)";

	private static final String SQL_DELETE_FAVORITE = 
		"delete from favorites where image_path=?";
	
	private static final String SQL_SAVE_FAVORITE = 
	"insert into favorites (image_path) values (?)";

	
	public FavoritesDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_INDEX);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public List <Favorite> listFavorites() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("favorites", new String [] { "image_path"}, null, null, null, null, null);
		
		List <Favorite> favorites = Lists.newArrayList();
		
		// Closing the cursor in finally releases it even if reading a row throws.
		try {
			while (cursor.moveToNext()) {
				favorites.add(new Favorite(cursor.getString(0)));
			}
		} finally {
			cursor.close();
		}
		
		return favorites;
	}
	
	public Favorite getFavorite(String imagePath) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("favorites", new String [] { "image_path"}, "image_path=?", new String [] { imagePath}, null, null, null);
		
		Favorite favorite = null;
		
		try {
			// Rows can repeat because saveFavorite inserts without checking. The loop keeps the
			// last match, and null means no row was found.
			while (cursor.moveToNext()) {
				favorite = new Favorite(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		
		return favorite;
	}
	
	
	public void saveFavorite(Favorite favorite) {
		SQLiteDatabase db = getWritableDatabase();
		// The path is bound as a parameter, so quotes in it need no escaping.
		db.execSQL(SQL_SAVE_FAVORITE, new String [] { favorite.getPath()} );
	}
	
	public void deleteFavorite(Favorite favorite) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row with this path, including duplicates.
		db.execSQL(SQL_DELETE_FAVORITE, new String [] { favorite.getPath()} );
	}
}

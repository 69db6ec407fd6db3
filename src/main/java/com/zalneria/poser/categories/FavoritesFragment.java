/*
 * Shows the user's favorite poses in a paged gallery and reports taps to the hosting activity.
 * Each time the fragment resumes, it builds a LoadFavoritesTask from the application's module
 * manager and favorites database. When the task completes, the images go to the pager, and a
 * "start browsing" message shows when there are none. Touching an image hands the activity both
 * that image and the pager's current list.
 */
package com.zalneria.poser.categories;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;
import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.module.ModuleManager;
import com.zalneria.poser.util.LoadFavoritesTask;
import com.zalneria.poser.view.GalleryPage;
import com.zalneria.poser.view.ImageGalleryPager;
import com.zalneria.poser.view.MessageViewWrapper;

import java.util.List;

public class FavoritesFragment extends Fragment implements ImageGalleryPager.OnImageTouchListener {
	
	public static final String TAG = FavoritesFragment.class.getName();

	public interface FavoritesFragmentListener {
		public void onFavoritePoseClicked(Image image, List <Image> images);
		public void onStartBrowsingClicked();
	}
	
	private ImageGalleryPager pager = null;
	private FavoritesFragmentListener listener = null;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gallery_fragment, container, false);
	}
	
	/**
	 * Loading here rather than once in onCreateView means every return to the fragment reads the
	 * favorites database again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		PoserApplication application = (PoserApplication)getActivity().getApplication();
		ModuleManager moduleManager = application.getModuleManager();
		FavoritesDatabase favoritesDatabase = application.getFavoritesDatabase();
		
        pager = (ImageGalleryPager)getView().findViewById(R.id.thumbnail_pages);
        pager.setOnImageTouchListener(this);
        
        final MessageViewWrapper messageView = new MessageViewWrapper(getView().findViewById(R.id.no_content));
        messageView.showLinkText(R.string.start_browsing_link);
        messageView.setOnLinkClickedListener(new OnClickListener() {
			@Override public void onClick(View v) {
				listener.onStartBrowsingClicked();
			}
        });
        
        // onPostExecute uses pager and messageView from this method, so both are set before
        // task.execute is called.
        LoadFavoritesTask task = new LoadFavoritesTask(moduleManager, favoritesDatabase) {
			@Override protected void onPostExecute(List <Image> result) {
				Log.d(FavoritesFragment.TAG, String.format("Found %d favorites", result.size()));
				// An empty result shows the message, and the empty list is still passed to the
				// pager.
				messageView.setVisible(result.isEmpty());
				pager.setImages(result);
			}
        };
        
        task.execute();
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Sets the title here, once the activity exists, rather than in onCreateView.
		String title = getActivity().getResources().getString(R.string.favorite_poses);
		getActivity().setTitle(title);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// FavoritesFragmentListener.
		this.listener = (FavoritesFragmentListener)activity;
	}

	@Override public boolean onImageTouch(GalleryPage page, Image image) {
		Log.d(TAG, String.format("Gallery image touched (%s) on page (%s)", image.toPathString(), page.toString()));
		// pager.getImages() returns the list last set by the load task; it is passed along with
		// the touched image, and the method always returns true.
		listener.onFavoritePoseClicked(image, pager.getImages());	
		return true;
	}
}

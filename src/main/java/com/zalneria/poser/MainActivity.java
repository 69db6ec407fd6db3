/*
 * Runs the app's main screen: a toolbar, a left navigation drawer and a fragment container. Drawer
 * taps and fragment callbacks are turned into FragmentAppFeatureRequest objects and posted to
 * AppFeatures, and each request builds its fragment only inside createFragment. The
 * FragmentAppFeatureListener registered in onResume, bound to the fragment container and toolbar,
 * links those requests to the screen, and onPause unregisters it. Back presses close the drawer
 * and pop the AppFeatures back stack before falling back to the default behaviour. Release notes
 * are read from module folders on a background thread and shown as an overlay.
 */
package com.zalneria.poser;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalix.android.appfeatures.AppFeature;
import com.soltalix.android.appfeatures.AppFeatureRequest;
import com.soltalix.android.appfeatures.AppFeatures;
import com.soltalix.android.appfeatures.fragments.FragmentAppFeatureListener;
import com.soltalix.android.appfeatures.fragments.FragmentAppFeatureRequest;
import com.zalneria.poser.application.ApplicationConfiguration;
import com.zalneria.poser.categories.CategoryDisplayFragment;
import com.zalneria.poser.categories.FavoritesFragment;
import com.zalneria.poser.categories.GalleryFragment;
import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.Guide;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.module.Module;
import com.zalneria.poser.module.ModuleManager;
import com.zalneria.poser.util.ActivityUtils;
import com.zalneria.poser.util.ImagePathParcelable;
import com.zalneria.poser.view.CategoryTagView;
import com.zalneria.poser.view.HtmlOverlayView;
import com.zalneria.poser.view.IpAddressEntryView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.base.Charsets;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MainActivity 
	extends AppCompatActivity
	implements 
		AdapterView.OnItemClickListener,
		CategoryDisplayFragment.CategoryFragmentListener,
		GalleryFragment.GalleryFragmentListener,
		FavoritesFragment.FavoritesFragmentListener,
		GuideFragment.OnGuideClickedListener {
	/**
	 * Log tag, also used by the static LoadReleaseNotesTask when a release-notes file cannot be
	 * read.
	 */
	public static final String TAG = MainActivity.class.getName();
	private DrawerLayout drawerLayout;
	private View drawerMenu;
	/**
	 * Non-null only between onResume and onPause; a new listener is created on each resume.
	 */
	private FragmentAppFeatureListener appFeatureListener;
	
	private TextView toolbarTitleView;
	
	private ListView menuList;
	
	private boolean fullScreen = false;

	/**
	 * Sub-categories currently selected through their tag rows. It is filled in onCreateMenuItems
	 * and toggled in onItemClick, so it depends on Category equals/hashCode; adding an already
	 * present category has no effect.
	 */
	private Set<Category> selectedCategories = Sets.newHashSet();	
	
	/**
	 * Opens the gallery for a category. The request gets the category title, and its tag is the
	 * same path string that the fragment is created from.
	 */
	@Override
	public void onCategoryClicked(final Category selectedCategory) {
		AppFeature feature = AppFeatures.findFeature(R.string.feature_poses_for_women);
		
		AppFeatureRequest request = new FragmentAppFeatureRequest(feature) {
			@Override
			public Fragment createFragment() {
				return GalleryFragment.Companion.createFragment(selectedCategory.toPathString());
			}
		};
		
		request.setTitle(selectedCategory.getTitle());
		request.setTag(selectedCategory.toPathString());
		
		AppFeatures.postFeatureRequest(request);		
	}

	@Override
	public void onGuidesClicked() {
		AppFeatureRequest request = new FragmentAppFeatureRequest(AppFeatures.findFeature(R.string.feature_guides)) {
			@Override
			public Fragment createFragment() {
				return new GuideFragment();
			}
		};
		
		AppFeatures.postFeatureRequest(request);		
	}

	@Override
	public void onGuideClicked(final Guide guide) {
		AppFeatureRequest request = new FragmentAppFeatureRequest(AppFeatures.findFeature(R.string.feature_guide)) {
			@Override
			public Fragment createFragment() {
				return GuideViewFragment.createFragment(guide.getId());
			}
		};
		
		AppFeatures.postFeatureRequest(request);		
	}
	
	/**
	 * The pose list comes from the category's aggregated images when the fragment is created. It
	 * is converted to ImagePathParcelable entries so PoseFragment receives paths rather than Image
	 * objects.
	 */
	@Override
	public void onPoseClicked(final Image pose, final Category selectedCategory) {
		AppFeature feature = AppFeatures.findFeature(R.string.feature_pose_detail);
		
		AppFeatureRequest request = new FragmentAppFeatureRequest(feature) {
			@Override
			public Fragment createFragment() {
				ArrayList<ImagePathParcelable> images = ImagePathParcelable.createFromImages(selectedCategory.getAggregatedImages());
				return PoseFragment.createFragment(pose.toPathString(), images);				
			}
		};

		request.setTag(pose.toPathString());
		
		AppFeatures.postFeatureRequest(request);		
	}
	
	@Override
	public void onFavoritesClicked() {
		AppFeatureRequest request = new FragmentAppFeatureRequest(AppFeatures.findFeature(R.string.feature_favorites)) {
			@Override
			public Fragment createFragment() {
				return new FavoritesFragment();
			}
		};
		
		AppFeatures.postFeatureRequest(request);
	}

	/**
	 * Same detail feature as onPoseClicked, but the list is the one given by the favorites screen
	 * and no tag is set on the request.
	 */
	@Override
	public void onFavoritePoseClicked(final Image pose, final List<Image> images) {
		AppFeatureRequest request = new FragmentAppFeatureRequest(AppFeatures.findFeature(R.string.feature_pose_detail)) {
			@Override
			public Fragment createFragment() {
				ArrayList<ImagePathParcelable> parcelables = ImagePathParcelable.createFromImages(images);
				return PoseFragment.createFragment(pose.toPathString(), parcelables);				
			}			
		};
		
		AppFeatures.postFeatureRequest(request);		
	}

	@Override
	public void onStartBrowsingClicked() {
		openDrawer();
	}	
	
	@Override
	public void onBackPressed() {
        // If the navigation drawer is open, close it.
        if (isDrawerOpen()) {
        	// The drawer is closed and the same press still goes on to pop the back stack, so one
        	// press can do both.
        	closeDrawer();
        }
		
		boolean stackPopped = AppFeatures.popBackStack();
		
		if (!stackPopped) {
			// Only when AppFeatures has nothing to pop does the default back handling run.
			super.onBackPressed();
		}
	}
	
	/**
	 * Called from onCreate after the views are found. The fullscreen flag is set only when
	 * isFullScreen returns true.
	 */
	protected void onConfigureWindow() {
		if (isFullScreen()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Builds the drawer rows in order: each top-level category, then sub-categories with images
	 * listed directly under the category equal to getSelectedCategory(), then the fixed entries.
	 */
	protected List<PoserMenuItem> onCreateMenuItems() {
		List<PoserMenuItem> items = new ArrayList<PoserMenuItem>();
		PoserApplication application = PoserApplication.getApplication(this);
		ModuleManager moduleManager = application.getModuleManager();
		
		// For each category, create an entry.
        List<Category> categories = moduleManager.listTopLevelCategories();
        for (Category category : categories) {
            PoserMenuItem menuItem = new PoserMenuItem(category.getTitle(), category, null);
            items.add(menuItem);
            if (category.equals(getSelectedCategory())) {
                for (Category subCategory : category.getCategories()) {
                    if (subCategory.hasImages()) {
                        // Each sub-category row carries its own CategoryTagView, which the adapter
                        // returns as is. The sub-category is also added to selectedCategories
                        // while the list is built.
                        items.add(new PoserMenuItem(subCategory.getTitle(), subCategory, new CategoryTagView(application, subCategory)));
                        selectedCategories.add(subCategory);
                    }
                }
            }
        }
        			
		// Fixed entries hold a string resource for the title and a view id, and onItemClick
		// switches on that id.
		items.add(new PoserMenuItem(R.string.menu_favorites, R.id.menu_favorites));
		items.add(new PoserMenuItem(R.string.menu_guide, R.id.menu_guide));
		items.add(new PoserMenuItem(R.string.menu_settings, R.id.menu_settings));
		items.add(new PoserMenuItem(R.string.menu_whats_new, R.id.menu_whats_new));
		items.add(new PoserMenuItem(R.string.menu_rate_us, R.id.menu_rate_us));
		// The Poser Pro entry is listed only when adverts are displayed, and the IP address entry
		// only in developer mode.
		if (ApplicationConfiguration.getDisplayAdvert())
			items.add(new PoserMenuItem(R.string.menu_poser_pro, R.id.menu_poser_pro));
		items.add(new PoserMenuItem(R.string.menu_about, R.id.menu_about));
		if (application.isDeveloperMode())
			items.add(new PoserMenuItem(R.string.menu_enter_ip_address, R.id.menu_enter_ip_address));
		
		return items;
	}
	
	protected boolean isFullScreen() {
		return false;
	}
	
	protected Category getSelectedCategory() {
        return null;
    }


    protected Set<Category> getSelectedCategories() {
        return selectedCategories;
    }
	
	/**
	 * setContentView must come first so the toolbar, drawer and list lookups below find their
	 * views. The menu list is built once here and is not rebuilt in this class.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_activity);
		
		// Construct and setup the action bar. This is in a separate view outside the main view.
		// It provides us a way to override the title bar.
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_action_menu);
		
		setSupportActionBar(toolbar);
		toolbarTitleView = (TextView)toolbar.findViewById(R.id.toolbar_title);
		// The custom title view is what onTitleChanged writes to later, so it must be assigned
		// before any title change.
		toolbarTitleView.setTypeface(PoserApplication.getApplication(this).getFineLinerType());
		toolbarTitleView.setText(getString(R.string.app_name));
		
		// Setup the drawer toggle for the action bar. This is the view that toggles the left navigation
		// drawer (menu).
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDrawer();
			}
		});
        
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drop_shadow, GravityCompat.START);

		// Find the drawer: this is the area that pops out to let the user select an action.
		drawerMenu = findViewById(R.id.left_menu);
		
		onConfigureWindow();
		
        // Configure the sliding menu
        menuList = (ListView)findViewById(R.id.menu_list);
    	menuList.setAdapter(new PoserMenuAdapter(this, onCreateMenuItems()));
		menuList.setOnItemClickListener(this);
		
		// Posts the home feature so the category display fragment is requested when the activity
		// is created.
		AppFeature homeFeature = AppFeatures.findFeature(R.string.feature_home);
		AppFeatureRequest request = new FragmentAppFeatureRequest(homeFeature) {
			@Override
			public Fragment createFragment() {
				return new CategoryDisplayFragment();
			}
		};
		
		AppFeatures.postFeatureRequest(request);
	}	
	
	/**
	 * The keep-screen-on flag is set or cleared on every resume, so a change to the sleep setting
	 * takes effect when the user returns. Rate-us takes precedence over release notes, and at most
	 * one of the two is shown per resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
				
		PoserApplication application = PoserApplication.getApplication(this);
		
		if (application.isSleepDisabled())
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		
		appFeatureListener = new FragmentAppFeatureListener(this, R.id.fragment_container);
		appFeatureListener.setActionBarView(findViewById(R.id.toolbar));
		AppFeatures.registerListener(appFeatureListener);
		AppFeatures.resume();
		
		if (application.getDisplayRateUsActivity())
			startActivity(new Intent(this, RateUsActivity.class));
		else if (application.getDisplayReleaseNotes())
			showReleaseNotes();
	}
	
	@Override
	protected void onPause() {
		// The listener is unregistered before super.onPause and the reference is dropped; onResume
		// creates a new one.
		AppFeatures.unregisterListener(appFeatureListener);
		appFeatureListener = null;
				
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop through doAnalyticsTracking.
		doAnalyticsTracking(EasyTracker.getInstance(this), TrackingLifecycleEvent.OnActivityStart);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		doAnalyticsTracking(EasyTracker.getInstance(this), TrackingLifecycleEvent.OnActivityEnd);
	}
	
	/**
	 * There are three kinds of row. A row with its own view is a sub-category tag: it toggles and
	 * keeps the drawer open. A category row without a view opens its gallery. Any other row is
	 * dispatched by id, and the drawer is closed afterwards.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "Menu item clicked..." + view.toString());
		
		PoserMenuItem item = (PoserMenuItem)parent.getItemAtPosition(position);		
		PoserApplication application = (PoserApplication)getApplication();
		
		if (item.view != null) {
		    CategoryTagView tagView = (CategoryTagView)item.view;
		    tagView.toggle();
		    if (tagView.isChecked()) {
		    	selectedCategories.add(item.category);
		    } else {
		        selectedCategories.remove(item.category);
		    }

		    // Redraws the list so the toggled tag view shows its new state.
		    menuList.invalidate();
		} else if (item.category != null) {
			onCategoryClicked(item.category);
			closeDrawer();
		} else {
			// Category rows have id -1 but never reach this switch. An id with no case does
			// nothing, but the drawer still closes.
			switch (item.id) {
			    case R.id.menu_favorites:
			        onFavoritesClicked();
			        break;
			    case R.id.menu_settings:
			        application.openSettingsActivity(this);
			        break;
			    case R.id.menu_about:
			        application.openAboutActivity(this);
			        break;
			    case R.id.menu_whats_new:
			        showReleaseNotes();
			        break;
			    case R.id.menu_rate_us:
			        application.openRateUsIntermediary(this);
			        break;
			    case R.id.menu_poser_pro:
			        // Opens the store listing for the package name given here.
			        ActivityUtils.openMarket(this, "com.zalneria.poser");
			        break;
			    case R.id.menu_guide:
			        onGuidesClicked();
			        break;
			    case R.id.menu_enter_ip_address:
			        showEnterIpAddress();
			        break;
			}
			
			closeDrawer();
		}
	}
	
	/**
	 * A drawer row takes one of two shapes. A resource row has a title resource and a view id,
	 * with no text, category or view. A text row has titleText, a category and an optional view,
	 * and its title and id are -1.
	 */
	private static class PoserMenuItem {
		final int id;
		final int title;
		final String titleText;
		final Category category;
		final View view;
		
		public PoserMenuItem(int title, int id) {
			this(title, id, null, null, null);
		}
		
		public PoserMenuItem(String title, Category category, View view) {
			this(-1, -1, title, category, view);
		}
		
		public PoserMenuItem(int title, int id, String titleText, Category category, View view) {
			this.id = id;
			this.title = title;
			this.titleText = titleText;
			this.category = category;
			this.view = view;
		}
	}
	
	/**
	 * getView ignores convertView. Rows without their own view get a new TextView inflated on
	 * every call, and tag rows return the same view instance each time.
	 */
	private class PoserMenuAdapter extends ArrayAdapter<PoserMenuItem> {
		private final LayoutInflater inflater; 
		
		public PoserMenuAdapter(Context context, List<PoserMenuItem> list) {
			super(context, R.layout.sliding_menu_item, list);
			
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);  
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoserMenuItem item = getItem(position);

			// Only sub-category items carry their own (tag) view; all other items
			// get a plain text view inflated here.
			View view = item.view;
			if (view == null) {
				// Inflated without a parent, so the row layout's own layout params are not applied
				// from a container.
				TextView textView = (TextView)inflater.inflate(R.layout.sliding_menu_item, null);
				textView.setTag(item);
				// Text rows use titleText. Resource rows pass title to setText(int), which treats
				// it as a string resource id.
				if (item.titleText != null)
					textView.setText(item.titleText);
				else
					textView.setText(item.title);
				view = textView;
			}
			
			return view;
		}
	}
	
	/**
	 * Mirrors every activity title change into the custom toolbar title view, because the toolbar
	 * shows that view rather than the default title.
	 */
	@Override
	protected void onTitleChanged(final CharSequence title, final int color) {
		toolbarTitleView.setText(title);
		
		super.onTitleChanged(title, color);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the drawer and is consumed.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			toggleDrawer();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The toolbar action bar takes the menu key before onKeyDown, so the key is handed to
		// onKeyDown here: the first key-down toggles the drawer, the rest of the press is consumed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			onUserInteraction();
			// Short-circuit order matters here. A first key-down (ACTION_DOWN, repeat 0) reaches
			// onKeyDown, which toggles and returns true. A repeat with count 1 returns true
			// without toggling, and ACTION_UP also returns true.
			return event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0 || onKeyDown(event.getKeyCode(), event);
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Adds a full-size IP entry view over the existing content; each call adds another view.
	 */
	protected void showEnterIpAddress() {
        IpAddressEntryView ipAddressView = new IpAddressEntryView(this);
        addContentView(ipAddressView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * The task reads the notes off the main thread, and onPostExecute runs on the main thread,
	 * where the views can be touched. A null result shows nothing and leaves the display flag
	 * unchanged, so the notes are tried again on the next resume.
	 */
	protected void showReleaseNotes() {
		final PoserApplication application = PoserApplication.getApplication(this);		
		LoadReleaseNotesTask task = new LoadReleaseNotesTask(application) {
			@Override
			protected void onPostExecute(final String result) {
				if (result != null) {
			        final HtmlOverlayView releaseNotesView = new HtmlOverlayView(MainActivity.this);
			        
			        releaseNotesView.setClickable(true); // consume all clicks.
			        releaseNotesView.setTitleText("What's New");
			        releaseNotesView.setCloseButtonText("Close");
			        releaseNotesView.setContent(result);
			        
			        // The overlay goes into the fragment container, so it covers the fragment area
			        // but not the toolbar or the drawer.
			        final ViewGroup container = (ViewGroup)findViewById(R.id.fragment_container);
			        container.addView(releaseNotesView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
			        
			        releaseNotesView.setCloseClickedListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flag is cleared only when the user presses Close. Leaving
							// without closing means the notes appear again on the next resume.
							application.setDisplayReleaseNotes(false);
							container.removeView(releaseNotesView);
						}
					});
			        
				}
			}
		};
		task.execute();
	}

	/*
	 * These methods control navigation drawer.
	 */
	
	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerMenu);
	}	
	
	protected void toggleDrawer() {
		if (drawerLayout.isDrawerOpen(drawerMenu))
			drawerLayout.closeDrawer(drawerMenu);
		else
			drawerLayout.openDrawer(drawerMenu);
	}
			
	/**
	 * Returns true when the drawer was open and a close was requested, and false when it was
	 * already closed.
	 */
	protected boolean closeDrawer()	{
		boolean closed = drawerLayout.isDrawerOpen(drawerMenu);
		if (closed) {
			drawerLayout.closeDrawer(drawerMenu);
		}
		
		return closed;
	}

	/**
	 * Returns true when the drawer was closed and an open was requested, and false when it was
	 * already open.
	 */
	protected boolean openDrawer() {
		boolean opened = !drawerLayout.isDrawerOpen(drawerMenu);
		if (opened) {
			drawerLayout.openDrawer(drawerMenu);
		}
		
		return opened;		
	}
	
	/**
	 * Any lifecycle value other than start or end is ignored.
	 */
	protected void doAnalyticsTracking(EasyTracker tracker, TrackingLifecycleEvent lifecycleEvent) {
        switch (lifecycleEvent) {
            case OnActivityStart:
                tracker.activityStart(this);
                break;
            case OnActivityEnd:
                tracker.activityStop(this);
                break;
            default:
                break;
        }
	}
	
	/*
	 * Inner classes
	 */
	
	private static class LoadReleaseNotesTask extends AsyncTask<Void, Void, String> {
		/**
		 * The task is static and keeps only the application it is given, which it needs for the
		 * module manager.
		 */
		private final PoserApplication application;
		
		public LoadReleaseNotesTask(PoserApplication application) {
			this.application = application;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String releaseNotesContents = null;
			List<Module> modules = application.getModuleManager().listModules();
			for (Module module : modules) {
				File file = new File(module.getPath(), "releasenotes.html");
				if (file.exists()) {
					try {
						releaseNotesContents = Files.toString(file, Charsets.UTF_8);
						break;
					} catch (IOException ex) {
						Log.e(TAG, "Unable to load release notes", ex);
					}
				}
			}
			
			return releaseNotesContents;
		}			
	}
}

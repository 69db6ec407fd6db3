/*
 * Holds the app-wide state for the whole process: on start it loads settings from the default
 * SharedPreferences into fields, counts launches per app version and registers the app's features.
 * Setters write each change back to those preferences. The listener only re-reads the no-sleep and
 * Wi-Fi-only keys when other code changes them. The module manager, favorites database and
 * typeface are created on first use and kept. Update checks run at most once a day, or once a
 * minute in developer mode, unless the main content module is not loaded. A found update opens the
 * download screen, and its download ID and timestamp are stored for the next launch.
 */
package com.zalneria.poser;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.soltalix.android.appfeatures.AppFeature;
import com.soltalix.android.appfeatures.AppFeatures;
import com.zalneria.poser.application.ApplicationConfiguration;
import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.module.ModuleManager;
import com.zalneria.poser.updates.UpdateInfo;
import com.zalneria.poser.updates.Updates;
import com.zalneria.poser.util.NetworkUtils;
import com.google.common.base.Strings;

import java.net.MalformedURLException;
import java.net.URL;

public class PoserApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String EXTRA_CATEGORY_PATH = "CategoryPath";
	public static final String EXTRA_GUIDE_ID = "GuideId";
	public static final String EXTRA_IMAGE_PATH = "ImagePath";
	public static final String EXTRA_IMAGES = "ImagePaths";
	public static final String MAIN_CONTENT_MODULE = "Portrait";
	public static final String TAG = PoserApplication.class.getName();
	
	public static final String PREF_NO_SLEEP = "pref_no_sleep";
	public static final String PREF_APP_LAUNCHES = "pref_app_launches";
	public static final String PREF_LAST_APP_VERSION = "pref_last_app_version";
	public static final String PREF_RATE_US_DISPLAYED = "pref_rate_us_displayed";
	public static final String PREF_DEBUG_RATE_US = "pref_debug_rate_us";
	public static final String PREF_LAST_UPDATE_CHECK = "pref_last_update_check";
	public static final String PREF_WIFI_ONLY = "pref_wifi_only";
	public static final String PREF_UPDATE_DOWNLOAD_ID = "pref_update_download_id";
	public static final String PREF_LAST_UPDATE_TIMESTAMP = "pref_last_update_timestamp";
	public static final String PREF_DEVELOPER_MODE = "pref_developer_mode";
	public static final String PREF_MODULE_EDITOR_IP_ADDRESS = "pref_module_editor_ip_address";
	
	/**
	 * Returns the context itself when it is this application, or the activity's application for an
	 * Activity; any other kind of context, such as a service, gets null.
	 */
	public static final PoserApplication getApplication(Context context) {
		return (context instanceof PoserApplication)
				? (PoserApplication)context
				: (context instanceof Activity)
						? (PoserApplication)((Activity)context).getApplication()
						: null;
	}
	
	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	private static final long DAY_IN_MILLIS = 86400000L;
	private static final long MINUTE_IN_MILLIS = 60 * 1000;
	
	private AppFeatures appFeatures;
	private boolean noSleep = false;
	private int appLaunches = 0;
	private int lastAppVersion = 0;
	/**
	 * Zero means no pending update download; releaseUpdateDownloadId and setUpdateDownloadId rely
	 * on that.
	 */
	private long updateDownloadId = 0;
	private long lastCheckedForUpdates = 0l;
	private long lastUpdateTimestamp = 0l;
	private boolean rateUsDisplayed = false;
	private boolean debugRateUsEnabled = false;
	private boolean wifiOnly = true;
	private boolean displayReleaseNotes = false;
	private boolean developerMode = false;
	/**
	 * Stays null when package info lookup fails; onCreate only reads developer mode from
	 * preferences when this is null or empty.
	 */
	private String installerPackageName = null;
	private String moduleEditorIpAddress = null;
	
	private FavoritesDatabase favorites;
	private ModuleManager moduleManager;
	private Typeface fineLinerType;
	
	/**
	 * The debug preference forces the prompt. Otherwise it needs a network connection, at least
	 * two counted launches and no earlier display. After a fresh install, launches 1 to 3 read 0,
	 * 0 and 1, and launch 4 is the first to read 2.
	 */
	public boolean getDisplayRateUsActivity() {
		boolean rateUs = false;
		if(debugRateUsEnabled) {
			rateUs = true;
		} else if(isNetworkConnected()) {
			rateUs = (appLaunches >= 2) && (!rateUsDisplayed);
		}
		
		return rateUs;
	}
	
	public boolean getDisplayReleaseNotes() {
		return displayReleaseNotes;
	}
	
	public void setDisplayReleaseNotes(boolean display) {
		displayReleaseNotes = display;
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// disconnected.
		return ((ni != null) && ni.isConnected());
	}
	
	/**
	 * Writes even when the value is unchanged; apply saves to disk in the background.
	 */
	public void setRateUsDisplayed(boolean displayed) {
		rateUsDisplayed = displayed;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PoserApplication.PREF_RATE_US_DISPLAYED, displayed);
		editor.apply();
	}
	
	public boolean isSleepDisabled() {
		return noSleep;
	}
	
	public boolean isWifiOnly() {
		return wifiOnly;
	}
	
	/**
	 * Writes only when the value changes. The write also reaches onSharedPreferenceChanged, which
	 * reads back the same value.
	 */
	public void setWifiOnly(boolean wifiOnly) {
		if(this.wifiOnly != wifiOnly) {
			this.wifiOnly = wifiOnly;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PoserApplication.PREF_WIFI_ONLY, wifiOnly);
			editor.apply();
		}
	}
	
	public boolean isDeveloperMode() {
		return developerMode;
	}
	
	/**
	 * The stored value is only loaded again at startup when no installer package is recorded, so
	 * elsewhere the mode resets to off after a restart.
	 */
	public void setDeveloperMode(boolean developerMode) {
		if(developerMode != this.developerMode) {
			this.developerMode = developerMode;
		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PoserApplication.PREF_DEVELOPER_MODE, developerMode);
			editor.apply();
		}
	}
	
	public String getModuleEditorIpAddress() {
		return moduleEditorIpAddress;
	}
	
	public void setModuleEditorIpAddress(String address) {
		moduleEditorIpAddress = address;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Putting a null string removes the key, so onCreate later reads null again.
		editor.putString(PoserApplication.PREF_MODULE_EDITOR_IP_ADDRESS, address);
		editor.apply();
	}
	
	public void toggleDeveloperMode(boolean showToast) {
		setDeveloperMode(!isDeveloperMode());
		if(showToast) {
			// The message is chosen after the toggle, so it shows the new state.
			Toast.makeText(this, isDeveloperMode() ? "Developer mode enabled" : "Developer mode disabled", Toast.LENGTH_LONG).show();
		}
	}
	
	public String getInstallerPackageName() {
		return installerPackageName;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// These fields copy the stored values; the defaults here must match those used by
		// onSharedPreferenceChanged and the setters.
		noSleep = prefs.getBoolean(PREF_NO_SLEEP, false);
		appLaunches = prefs.getInt(PREF_APP_LAUNCHES, 0);
		rateUsDisplayed = prefs.getBoolean(PREF_RATE_US_DISPLAYED, false);
		lastAppVersion = prefs.getInt(PREF_LAST_APP_VERSION, 0);
		debugRateUsEnabled = prefs.getBoolean(PoserApplication.PREF_DEBUG_RATE_US, false);
		updateDownloadId = prefs.getLong(PREF_UPDATE_DOWNLOAD_ID, 0l);
		lastCheckedForUpdates = prefs.getLong(PREF_LAST_UPDATE_CHECK, 0l);
		lastUpdateTimestamp = prefs.getLong(PREF_LAST_UPDATE_TIMESTAMP, 0l);
		wifiOnly = prefs.getBoolean(PREF_WIFI_ONLY, true);
		moduleEditorIpAddress = prefs.getString(PREF_MODULE_EDITOR_IP_ADDRESS, null);
		
		// Stays -1 if the package lookup fails, so the version test below is false and the launch
		// is simply counted.
		int appVersionCode = -1;
		
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			appVersionCode = pi.versionCode;
			installerPackageName = pm.getInstallerPackageName(getPackageName());
			// Developer mode is honoured only when the package manager reports no installer.
			if(Strings.isNullOrEmpty(installerPackageName)) {
				developerMode = prefs.getBoolean(PREF_DEVELOPER_MODE, false);
			}
		} catch(PackageManager.NameNotFoundException nnfEx) {
			Log.w(TAG, "Error retrieving package info", nnfEx);
		}

		SharedPreferences.Editor editor = prefs.edit();
		
		// On a newer version code, the stored launch count and rate-us flag reset; the fields keep
		// the old values until the next start. Otherwise the stored count is this launch's value
		// plus one.
		if(lastAppVersion < appVersionCode) {
			editor.putInt(PREF_LAST_APP_VERSION, appVersionCode);
			
			editor.putInt(PREF_APP_LAUNCHES, 0);
			editor.putBoolean(PREF_RATE_US_DISPLAYED, false);
		} else {
			editor.putInt(PREF_APP_LAUNCHES, appLaunches+1);
		}
		
		editor.apply();
		
		// Registered after the writes above; only the two keys handled in
		// onSharedPreferenceChanged update fields afterward.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		setupAppFeatures();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		// Dropped to free memory; getModuleManager builds a new one from the files directory on
		// the next call.
		moduleManager = null;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Closes the database if it was ever opened; getFavoritesDatabase would reopen it on a
		// later call.
		if(favorites != null) favorites.close();
		favorites = null;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Settings written elsewhere, such as from a settings screen, reach the fields only for
		// these two keys.
		if(PREF_NO_SLEEP.equals(key)) {
			noSleep = prefs.getBoolean(PREF_NO_SLEEP, false);
		} else if(PREF_WIFI_ONLY.equals(key)) {
			wifiOnly = prefs.getBoolean(PREF_WIFI_ONLY, true);
		}
	}
	
	public ModuleManager getModuleManager() {
		if(moduleManager == null) {
			moduleManager = new ModuleManager(getFilesDir());
		}
		
		return moduleManager;
	}
	
	public FavoritesDatabase getFavoritesDatabase() {
		if(favorites == null) {
			// Built with the application context, so the cached database holds no reference to an
			// activity.
			favorites = new FavoritesDatabase(getApplicationContext());
		}
		
		return favorites;
	}
	
	/**
	 * Returns false for any item other than settings so the calling activity can handle it itself.
	 */
	public boolean handleMenuItemSelected(Activity activity, MenuItem item) {
		boolean handled = true;
		
		switch(item.getItemId()) {
		case R.id.menu_settings:
			openSettingsActivity(activity);
			break;			
		default:
			handled = false;
		}
		
		return handled;
	}
	
	public void openAboutActivity(Activity activity) {
		Intent intent = new Intent(activity, SupportInfoActivity.class);
		// The "about.html" path in the data URI tells SupportInfoActivity which page to show.
		intent.setData(new Uri.Builder().path("about.html").build());
		activity.startActivity(intent);
	}
	
	public void openSettingsActivity(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}
	
	public void openRateUsActivity(Activity activity) {
		String appName = activity.getPackageName();
		 try { 
			 // Tries the market: scheme first, with request code 0 so the caller gets a result. If
			 // no app handles that scheme, it opens the store's web page without a result.
			 activity.startActivityForResult(
				 new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)),
				 0);
		 } catch(ActivityNotFoundException anfe) {
			 activity.startActivity(
					 new Intent(
							 Intent.ACTION_VIEW,
							 Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		 }	
	}
	
	public void openRateUsIntermediary(Activity activity) {
		Intent intent = new Intent(activity, RateUsActivity.class);
		activity.startActivity(intent);
	}
	
	public Typeface getFineLinerType() {
		// Loaded from assets once and cached for later calls.
		if(fineLinerType == null) fineLinerType = Typeface.createFromAsset(getAssets(), "fineliner.otf");
		return fineLinerType;
	}
	
	public long getLastCheckedForUpdates() {
		return lastCheckedForUpdates;
	}
	
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}
	
	/**
	 * Uses commit, so the check time is on disk before the method returns.
	 */
	private void setLastCheckedForUpdates(long lastChecked) {
		lastCheckedForUpdates = lastChecked;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAST_UPDATE_CHECK, lastChecked);
		editor.commit();
	}
	
	public boolean isCheckForUpdateNeeded() {
		// Positive while a check is not yet due: milliseconds left in the daily window.
		Log.i(TAG, "Time until next update: " + (lastCheckedForUpdates - (System.currentTimeMillis() - DAY_IN_MILLIS)));
		Log.i(TAG, "Is main content available: " + isMainContentAvailable());
		
		// Without main content an update is always needed
		return 
			!isMainContentAvailable() ||
			(System.currentTimeMillis() - (isDeveloperMode() ? MINUTE_IN_MILLIS : DAY_IN_MILLIS)) > lastCheckedForUpdates;
	}
	
	public boolean isMainContentAvailable() {
		// Calling this may create the module manager if it was dropped.
		return getModuleManager().isModuleLoaded(MAIN_CONTENT_MODULE);
	}
	
	public void checkForUpdatesIfNecessary() {
		if(isCheckForUpdateNeeded()) checkForUpdates();
	}
	
	public void checkForUpdates() {		
		NetworkUtils nu = NetworkUtils.get(this);
		// Checks only when connected, when the network is not metered or Wi-Fi-only is off, and
		// when an update server is configured.
		if(
			!nu.isDisconnected() &&
			!(nu.isActiveNetworkMetered() && isWifiOnly()) &&
			(ApplicationConfiguration.getUpdateServer() != null)) {
		
			final Updates updates = Updates.fromApplication(this);
			
			Task<UpdateInfo> checkUpdatesTask = updates.checkForUpdatesAsync();
			
			// onSuccess skips failed or cancelled tasks, so the check time stays old and the next
			// call tries again.
			checkUpdatesTask.onSuccess(new Continuation<UpdateInfo,Void>() {
				@Override
				public Void then(Task<UpdateInfo> task) throws Exception {
					// Recorded even when no update is found (null result), which starts the next
					// wait interval.
					setLastCheckedForUpdates(System.currentTimeMillis());
					final UpdateInfo updateInfo = task.getResult();
					if(updateInfo != null) {
						try {
							// The file name is resolved against the updates URL. A base path
							// ending in "updates/" with the name "a.zip" gives "updates/a.zip" on
							// the same host.
							String updateUrl = new URL(
									updates.getUpdatesURL(),
									updateInfo.getFileName()).toString();
							
							UpdateActivity.launchDownloadUpdateActivity(
									PoserApplication.this, updateUrl, updateInfo.getLastModified());
						} catch (MalformedURLException muEx) {
							Log.e(TAG, "Error creating URL to update file,  " + updateInfo.getFileName(), muEx);
						}
					}
					
					return null;
				}
			});
		}
	}
	
	/**
	 * Both values are committed before returning, so a relaunch right after sees them.
	 */
	public void requireUpdateOnLaunch(long updateDownloadId, long lastModified) {
		setUpdateDownloadId(updateDownloadId);
		setLastUpdateTimestamp(lastModified);
	}
	
	public long getUpdateDownloadId() {
		return updateDownloadId;
	}
	
	public void releaseUpdateDownloadId() {
		// Removing the download also deletes its file under DownloadManager rules; the ID is then
		// cleared from memory and preferences.
		if(updateDownloadId != 0) {
			DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
			dm.remove(updateDownloadId);
			setUpdateDownloadId(0);
		}
	}
	
	public void relaunchApplication() {
		// Schedules StartupActivity 100 ms ahead through AlarmManager, then ends the process so
		// that the new launch starts with a fresh process.
		Intent startupIntent = new Intent(this, StartupActivity.class);

		PendingIntent intent = PendingIntent.getActivity(
				this,
				859,
				startupIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK );
		
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
		System.exit(0);
	}
	
	/**
	 * Registers every screen with AppFeatures. The single guide feature has no title, rate-us is
	 * kept out of the back stack, and pose detail hides the action bar.
	 */
	private void setupAppFeatures() {
		AppFeature home = AppFeature.newAppFeature(this)
				.tag(R.string.feature_home)
				.title(R.string.app_name)
				.build();
		
		AppFeature posesForWomen = AppFeature.newAppFeature(this)
	    		.tag(R.string.feature_poses_for_women)
				.title(R.string.poses_for_women)
				.build();
		
		AppFeature posesForMen = AppFeature.newAppFeature(this)
				.tag(R.string.feature_poses_for_men)
				.title(R.string.poses_for_men)
				.build();

		AppFeature favorites = AppFeature.newAppFeature(this)
	    		.tag(R.string.feature_favorites)
	    		.title(R.string.favorite_poses)
	    		.build();
		
		AppFeature guides = AppFeature.newAppFeature(this)
	    		.tag(R.string.feature_guides)
	    		.title(R.string.photography_guides)
	    		.build();
		
		AppFeature guide = AppFeature.newAppFeature(this)
				.tag(R.string.feature_guide)
				.build();
		
		AppFeature settings = AppFeature.newAppFeature(this)
				.tag(R.string.feature_settings)
				.title(R.string.settings)
				.build();
		
		AppFeature whatsNew = AppFeature.newAppFeature(this)
				.tag(R.string.feature_whats_new)
				.title(R.string.whats_new)
				.build();
		
		AppFeature rateUs = AppFeature.newAppFeature(this)
				.tag(R.string.feature_rate_us)
				.title(R.string.rate_us)
				.includeInBackstack(false)
				.build();
		
		AppFeature about = AppFeature.newAppFeature(this)
				.tag(R.string.feature_about)
				.title(R.string.about)
				.build();
		
		AppFeature poseDetail = AppFeature.newAppFeature(this)
				.tag(R.string.feature_pose_detail)
				.title(R.string.pose)
				.displayActionBar(false)
				.build();
		
		AppFeatures.initialize(
				this,
				home,
	    		posesForWomen,
	    		posesForMen,
	    		favorites,
	    		guides,
	    		guide,
	    		settings,
	    		whatsNew,
	    		rateUs,
	    		about,
	    		poseDetail);
	}
	
	private void setLastUpdateTimestamp(long lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAST_UPDATE_TIMESTAMP, lastUpdateTimestamp);
		editor.commit();
		
		Log.i(TAG, "Set last update timestamp to " + lastUpdateTimestamp);
	}
	
	/**
	 * Zero removes the key rather than storing it, matching the 0 default read in onCreate.
	 */
	private void setUpdateDownloadId(long updateDownloadId) {
		// Uses commit rather than apply, so the ID is on disk before the method returns, as with
		// the timestamp setter above.
		this.updateDownloadId = updateDownloadId;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		if(updateDownloadId == 0) {
			editor.remove(PREF_UPDATE_DOWNLOAD_ID);
		} else {
			editor.putLong(PREF_UPDATE_DOWNLOAD_ID, updateDownloadId);
		}
		
		editor.commit();
		
		Log.i(TAG, "Set update download ID to " + updateDownloadId);
	}
}

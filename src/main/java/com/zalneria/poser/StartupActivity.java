/*
 * Splash screen that decides whether to open the main activity at once or to import content
 * modules first. onStart lists the installed modules on a background thread, then
 * onStartupTaskCompleted on the main thread either proceeds or runs an import task. That task
 * reads the bundled styles archive (only when nothing is installed), the configured extra sources
 * and any downloaded update file. The import result picks a status message, a settings prompt or
 * the move to the main activity. When adverts are configured, the main activity opens after a 5000
 * ms handler delay, which onPause cancels.
 */
package com.zalneria.poser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalneria.poser.application.ApplicationConfiguration;
import com.zalneria.poser.module.ImportModuleTask;
import com.zalneria.poser.module.Module;
import com.zalneria.poser.module.ModuleManager;
import com.zalneria.poser.module.ModuleSource;
import com.zalneria.poser.util.ActivityUtils;
import com.zalneria.poser.util.NetworkUtils;
import com.google.common.collect.Lists;

import io.fabric.sdk.android.Fabric;

import java.io.FileNotFoundException;
import java.util.List;

// TODO Add option to read an install module (zip) file.
public class StartupActivity extends Activity {

	public static final String TAG = StartupActivity.class.getName();
	
	private PoserApplication application;
	
	/**
	 * Filled by the background task in onStart and reused by the wifi dialog's OK button to re-run
	 * the startup decision without listing modules again.
	 */
	private List<Module> modules;
	
	private Button openSettingsButton;
	
	private ProgressBar loadingProgressBar;
	
	private TextView messageText;
	
	private ViewGroup messageLayout;

	/**
	 * Created while the activity is constructed on the main thread, so timerRunnable also runs on
	 * the main thread.
	 */
	private Handler handler = new Handler();
	
	// Pref changes pending
	public static final int SETTINGS_CHANGE_REQUEST = 1;
	
	/**
	 * Posted with a delay by startMainActivity when the advert is shown; onPause removes it so
	 * leaving this screen does not launch the main activity later.
	 */
	private Runnable timerRunnable = new Runnable() {
		public void run() {
			startMainActivityNow();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Fabric.with(this, new Crashlytics());
        
        setContentView(R.layout.activity_startup);

        messageLayout = (ViewGroup) findViewById(R.id.loading_layout);
        
        messageText = (TextView) findViewById(R.id.message_text);
        
        openSettingsButton = (Button) findViewById(R.id.open_settings);
        
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        
        openSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDisableWifiUpdatesClicked();
			}
		});
        
        // The continue and store links are only wired when the advert layout can appear; continue
        // skips the remaining wait of the delayed launch.
        if (ApplicationConfiguration.getDisplayAdvert()) {
        	findViewById(R.id.continue_link).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startMainActivityNow();
				}
			});
        	
        	findViewById(R.id.pro_store_link).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtils.openMarket(StartupActivity.this, "com.zalneria.poser");
				}
			});
        }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		
		this.application = (PoserApplication) getApplication();
		
		// A fresh list each start, so returning to the activity does not add the modules a second
		// time to the previous list.
		this.modules = Lists.newArrayList();
		
		AsyncTask<Void, Void, Void> startup = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ModuleManager moduleManager = application.getModuleManager();
				
				// Runs off the main thread; the list is only read in onPostExecute, after this has
				// returned.
				modules.addAll(moduleManager.listModules());
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread, so the view changes made by
				// onStartupTaskCompleted happen there.
				StartupActivity.this.onStartupTaskCompleted(application, modules);
			}
		};
		
		startup.execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		handler.removeCallbacks(timerRunnable);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.application_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The application's shared menu handler gets the item first; the default handling runs
		// only when it returns false.
		return PoserApplication.getApplication(this).handleMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks for confirmation before lifting the wifi-only restriction; OK clears the flag and
	 * repeats the startup decision, and Cancel only logs.
	 */
	private void onDisableWifiUpdatesClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		
        builder.setMessage("Disabling 'Wifi Updates Only' may result in data charges through your data provider. Are you sure?")
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       @Override
					public void onClick(DialogInterface dialog, int which) {
                   	       application.setWifiOnly(false);
                   	       
                   	       // TODO After updating the settings, either loading the main activity or downlaod the packages.
                   	       StartupActivity.this.onStartupTaskCompleted(application, modules);
                       }
                   })
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       @Override
					public void onClick(DialogInterface dialog, int id) {
                    	   Log.d(TAG, "Not updating wifi settings...");
                       }
                   });
        
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        
        dialog.show();
	}
	
	private void onStartupTaskCompleted(final PoserApplication application, List<Module> modules) {
		// Both must hold to skip importing: main content present and an update download id of 0L,
		// which this code treats as no pending downloaded update.
		if (application.isMainContentAvailable()
				&& application.getUpdateDownloadId() == 0L) {	
				
			startMainActivity();
		}
		else {
			// TODO Progress indication
			
			messageLayout.setVisibility(View.VISIBLE);
						
			// The task's result handler is overridden here so the outcome drives this screen's
			// messages and navigation.
			ImportModuleTask moduleImportTask = 
					new ImportModuleTask(application) {
				
				@Override
				protected void onPostExecute(ImportModuleTask.ImportModuleTaskResults result) {
					super.onPostExecute(result);
					
					NetworkUtils network = NetworkUtils.get(application);
					
					// Deal with the install
					if (result.hasError()) {
						updateStatusMessage(R.string.module_install_error, false);
					}
					// If we still don't have a main content module available for some reason, 
					// we may need to do an update.
					else if (!application.isMainContentAvailable()) {
						// Check the network
						if(network.isActiveNetworkMetered() && application.isWifiOnly()) {
							updateStatusMessage(R.string.wifi_update_required, false);
							
							openSettingsButton.setVisibility(View.VISIBLE);
						}
						else if (network.isDisconnected()) {
							updateStatusMessage(R.string.network_disconnected, false);
						}
						else {
							// Network is usable, so a loading message with the progress bar is
							// shown and the settings button is hidden again.
							updateStatusMessage(R.string.module_content_loading, true);
							
							openSettingsButton.setVisibility(View.INVISIBLE);
						}
					}
					else {
						// The import produced main content, so release notes are flagged before
						// moving on.
						application.setDisplayReleaseNotes(true);
						
						startMainActivity();
					}
					
					// Runs after every branch above, the error branch included.
					application.releaseUpdateDownloadId();
				}
			};
			
			List<ModuleSource> moduleSources = Lists.newArrayList();
			
			// The bundled archive is imported only when no modules are installed; on a first
			// launch the sources become Styles.zip, then the configured sources, then any
			// download.
			if (modules.isEmpty()) {
				moduleSources.add(ModuleSource.createSource(getAssets(), "Styles.zip"));
			}

			moduleSources.addAll(ApplicationConfiguration.getAdditionalModuleSources(this));
			
			// A non-zero id means a downloaded update is waiting; its file is opened through
			// DownloadManager and added as one more source.
			if (application.getUpdateDownloadId() != 0L) {
				DownloadManager downloads = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				
				try {
					ParcelFileDescriptor downloadDescriptor =
							downloads.openDownloadedFile(application.getUpdateDownloadId());
					
					moduleSources.add(ModuleSource.createSource(downloadDescriptor));
					
					application.setDisplayReleaseNotes(true);
				}
				catch (FileNotFoundException notFoundException) {
					Log.e(TAG, "Unable to install update from download", notFoundException);
					
					Crashlytics.logException(notFoundException);
				}
				catch (SecurityException ex) {
					Log.e(TAG, "SecurityException caught from download", ex);
					
					Crashlytics.logException(ex);
				}
			}
	        
			// The sources are handed over as a varargs array in the order they were added.
			moduleImportTask.execute(
					moduleSources.toArray(new ModuleSource[moduleSources.size()]));
		}
		
		// Runs in both branches, right after the decision, without waiting for the import to
		// finish.
		application.checkForUpdatesIfNecessary();
	}
	
	private void updateStatusMessage(int messageId, boolean displayProgress) {
		messageText.setText(messageId);
		
		// INVISIBLE rather than GONE keeps the bar's layout space, so the message does not shift.
		loadingProgressBar.setVisibility(displayProgress ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void startMainActivity() {
		// Without the advert the main activity opens now; with it the advert panel replaces the
		// loading layout and timerRunnable fires after 5000 ms.
		if(!ApplicationConfiguration.getDisplayAdvert()) {
			startMainActivityNow();
		}
		else {
			findViewById(R.id.pro_advert).setVisibility(View.VISIBLE);
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			
			handler.postDelayed(timerRunnable, 5000);
		}
	}

	private void startMainActivityNow() {
		Intent intent = new Intent(this, MainActivity.class);
		
		// CLEAR_TOP brings back an existing main activity in the task and finishes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		ActivityUtils.slideActivityIn(this, intent);
	}
}

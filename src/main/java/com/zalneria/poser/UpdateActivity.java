/*
 * Invisible activity that handles one of two actions in onResume and then finishes. The download
 * action enqueues a DownloadManager download of the given URL to Update.zip in the app's external
 * files directory. It also registers a completion receiver on the application and marks the update
 * as required at next launch. When that download completes, the receiver either relaunches the app
 * at once or posts a notification. Tapping the notification starts this activity with the install
 * action, which cancels the notification, records the download and relaunches the app.
 */
package com.zalneria.poser;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class UpdateActivity extends Activity {
	
	public static final String TAG = UpdateActivity.class.getName();
	
	public static final String ACTION_DOWNLOAD_UPDATE = "com.zalneria.poser.action.DOWNLOAD_UPDATE";
	
	public static final String ACTION_INSTALL_UPDATE = "com.zalneria.poser.action.INSTALL_UPDATE";
	
	public static final String EXTRA_URL = "url";
	
	public static final String EXTRA_TIMESTAMP = "timestamp";
	
	/**
	 * Shared by notify in the receiver and cancel in relaunchAndInstallUpdate, so the install step
	 * removes the same notification.
	 */
	public static final int NOTIFICATION_ID = 54653;
	
	/**
	 * Stays -1 until enqueue returns a real id.
	 */
	private long downloadId = -1;
	
	public static void launchDownloadUpdateActivity(Context context, String url, long timestamp) {
		Intent intent = new Intent(context, UpdateActivity.class);
		
		// NEW_TASK lets a non-activity context start this; NO_HISTORY keeps it off the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(ACTION_DOWNLOAD_UPDATE);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TIMESTAMP, timestamp);
		
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "UpdateActivity created...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		Log.i(TAG, "Handling action: " + action);
		
		// An unknown or missing action does nothing, and finish still runs.
		if (ACTION_DOWNLOAD_UPDATE.equals(action)) {
			beginDownloadUpdate(intent);
		}
		else if (ACTION_INSTALL_UPDATE.equals(action)) {
			relaunchAndInstallUpdate(intent);
		}
		
		// We don't really render any UI, so we finish this activity
		// as soon as any of the above methods complete.
		finish();
	}
	
	private void beginDownloadUpdate(Intent intent) {
		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			PoserApplication application = PoserApplication.getApplication(this);
			
			String url = extras.getString(EXTRA_URL);
			
			Log.d(TAG, "External storage state: " + Environment.getExternalStorageState());
			
			// Nothing is enqueued unless external storage is mounted; the user only sees a toast.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(
						this, getString(R.string.toast_update_media_unmounted), Toast.LENGTH_LONG).show();
			}
			else {
				// Fixed file name, so a previous download is deleted first; a failed delete is
				// only logged and the download is still enqueued.
				File download = new File(getExternalFilesDir(null), "Update.zip");
				
				if (download.exists()) {
					Log.d(TAG, "Deleting previous download file: " + download.toString());
					
					if (!download.delete()) {
						Log.e(TAG, "Unable to delete previously downloaded update file");
					}
				}
				
				DownloadManager downloads = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				
				request.setDestinationUri(Uri.fromFile(download));
				
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
				
				request.setTitle("Pocket Poser Update");
				
				// Wifi-only allows NETWORK_WIFI alone; otherwise the two flags are ORed so either
				// network may be used.
				request.setAllowedNetworkTypes(application.isWifiOnly() ? 
						DownloadManager.Request.NETWORK_WIFI : 
							DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				
				request.setShowRunningNotification(true);
				
				downloadId = downloads.enqueue(request);
				
				// Registered on the application rather than this activity, so it keeps listening
				// after finish() ends this activity.
				BroadcastReceiver broadcastReceiver =
						new UpdateBroadcastReceiver(application, downloadId, 
								intent.getLongExtra(EXTRA_TIMESTAMP, 0));
				
				application.registerReceiver(broadcastReceiver, 
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				
				// Make sure that if the user tries to use the application before this
				// is complete, that they're forced to wait for the download.
				application.requireUpdateOnLaunch(downloadId, intent.getLongExtra(EXTRA_TIMESTAMP, 0));
			}
		}
	}

	private void relaunchAndInstallUpdate(Intent intent) {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancel(NOTIFICATION_ID);
		
		// A missing extra yields 0, and then nothing is recorded or relaunched.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		
		if (downloadId != 0) {
			PoserApplication application = PoserApplication.getApplication(this);

			// Make sure the application knows that there is an update file.  If the file is present,
			// it will install the update.
			application.requireUpdateOnLaunch(downloadId, intent.getLongExtra(EXTRA_TIMESTAMP, 0));

			application.relaunchApplication();
		}
	}
	
	/**
	 * Filters completion broadcasts down to the one download it was created for, then unregisters
	 * itself from the application.
	 */
	private static class UpdateBroadcastReceiver extends BroadcastReceiver {
		
		private final PoserApplication application;
		
		private final long downloadId;
		
		private final long timestamp;
		
		private UpdateBroadcastReceiver(PoserApplication application, long downloadId, long timestamp) {
			super();
			
			this.application = application;
			this.downloadId = downloadId;
			this.timestamp = timestamp;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			
			if (extras.containsKey(DownloadManager.EXTRA_DOWNLOAD_ID)) {
				long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
				
				Log.d(TAG, "DownloadManager.EXTRA_DOWNLOAD_ID: " + downloadId);
				
				// Completion broadcasts carry whichever download finished, so only a matching id
				// acts.
				if (downloadId == this.downloadId) {
					application.requireUpdateOnLaunch(downloadId, timestamp); // the most recent download
					
					// Once this download completes, we shouldn't expect to receive any other updates
					application.unregisterReceiver(this);
					
					// With no main content the app relaunches straight away to install; otherwise
					// the user is notified and chooses when to install.
					if (!application.isMainContentAvailable()) {
						application.relaunchApplication();
					}
					else {
						Intent installIntent = new Intent(application, UpdateActivity.class);
						installIntent.setAction(ACTION_INSTALL_UPDATE);
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						installIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
						installIntent.putExtra(EXTRA_TIMESTAMP, timestamp);
						
						// Request code 1 with FLAG_ONE_SHOT: the pending intent can only be sent
						// once.
						PendingIntent pendingIntent = PendingIntent.getActivity(
								application, 1, installIntent, PendingIntent.FLAG_ONE_SHOT);
						
						Notification notification =  new NotificationCompat.Builder(application)
								.setSmallIcon(R.drawable.ic_launcher)
								.setContentTitle("New update ready to install")
								.setContentText("Install the latest PocketPoser Content")
								.setContentIntent(pendingIntent)
								.build();
						
						NotificationManager notificationManager = 
								(NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
						
						notificationManager.notify(NOTIFICATION_ID, notification);
					}
				}
			}
		}
	}
}

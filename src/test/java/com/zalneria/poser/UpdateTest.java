/*
 * Exercises the app's update flow under Robolectric against a local UpdateServer: the check that
 * compares update.json's timestamp with a given one, the download activity that a newer update
 * starts, storing the downloaded module, and the relaunch that installs it. serve() gives each
 * test a new server and puts the simulated device on Wi-Fi with mounted storage. It also traps
 * System.exit through Device, so an app exit surfaces as an exception instead of ending the JVM.
 * Background work is driven with Device.settle, and started activities, alarms and notifications
 * are read back from Robolectric shadows.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.zalneria.poser.host.Device;
import com.zalneria.poser.host.UpdateServer;
import com.zalneria.poser.module.ImportModuleTask;
import com.zalneria.poser.module.ModuleSource;
import com.zalneria.poser.updates.Updates;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
	/**
	 * Created in serve() before each test and closed in stop() after it.
	 */
	private UpdateServer server;

	@Before
	public void serve() throws Exception
	{
		server = new UpdateServer(UpdateServer.FOLDER);
		Device.online(ConnectivityManager.TYPE_WIFI);
		Device.storageMounted();
		// Calling this before every test is harmless, because trapExit only installs a new
		// security manager when the current one isn't already its trap.
		Device.trapExit();
	}

	@After
	public void stop()
	{
		server.close();
	}

	private String moduleUrl()
	{
		// Derives the module's address by swapping the file name in the update URL, e.g.
		// …/update.json becomes …/Portrait.zip.
		return server.getUpdateUrl().replace("update.json", "Portrait.zip");
	}

	private static Intent nextStarted()
	{
		// Takes the oldest start request from the application's shadow and consumes it, so two
		// calls return two different intents, and null means nothing more was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aNewerUpdateStartsTheDownloadOfTheModuleThatUpdateJsonNames()
	{
		Content.application().checkForUpdates();
		// settle keeps running the main looper until the AsyncTask and Bolts executors and the
		// looper are idle for three rounds in a row, so the asynchronous check has finished before
		// the intent is read.
		Device.settle();

		Intent download = nextStarted();
		assertEquals(UpdateActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(UpdateActivity.ACTION_DOWNLOAD_UPDATE, download.getAction());
		assertEquals(moduleUrl(), download.getStringExtra(UpdateActivity.EXTRA_URL));
		// The timestamp handed to the download is the module's last-modified value, which the
		// download later stores as PREF_LAST_UPDATE_TIMESTAMP.
		assertEquals(Content.PORTRAIT_LAST_MODIFIED, download.getLongExtra(UpdateActivity.EXTRA_TIMESTAMP, 0));
	}

	@Test
	public void anEqualTimestampOrAnUnreachableServerGivesNoUpdate()
	{
		Context context = RuntimeEnvironment.getApplication();
		// An update is offered only when the server's timestamp is newer than the one passed in:
		// one millisecond older gives a result, and an equal value gives null.
		assertNotNull(new Updates(context, server.getUpdateUrl(), Content.PORTRAIT_LAST_MODIFIED - 1).checkForUpdates());
		assertNull(new Updates(context, server.getUpdateUrl(), Content.PORTRAIT_LAST_MODIFIED).checkForUpdates());

		String url = server.getUpdateUrl();
		// With the server closed, the same URL can't be reached, and the check returns null rather
		// than throwing, even with a timestamp of 0.
		server.close();
		assertNull(new Updates(context, url, 0).checkForUpdates());
	}

	/**
	 * Runs a step that must end in the app's trapped System.exit. isExit walks the cause chain, so
	 * an exit wrapped by the activity framework still counts, while other runtime exceptions
	 * propagate and a normal return fails the test.
	 */
	private static void expectExit(Runnable step)
	{
		try
		{
			step.run();
		}
		catch (RuntimeException ex)
		{
			if (Device.isExit(ex))
				return;
			throw ex;
		}
		throw new AssertionError("the app did not exit to relaunch");
	}

	private static Intent scheduledRelaunch()
	{
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// peek reads the alarm's PendingIntent without removing the alarm, so a later
		// Device.relaunch, which takes the next scheduled alarm, can still find it.
		return shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
	}

	@Test
	public void theCompletedDownloadIsStoredAndTheRelaunchInstallsIt()
	{
		PoserApplication application = Content.application();
		UpdateActivity.launchDownloadUpdateActivity(application, moduleUrl(), Content.PORTRAIT_LAST_MODIFIED);
		// Launching only queues an intent; starting it and settling runs the download, which ends
		// in System.exit, so both steps sit inside expectExit.
		expectExit(() -> {
			Device.start(nextStarted());
			Device.settle();
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
		// A stored download id of 1 marks a downloaded update waiting to be installed; the
		// relaunch must clear it.
		assertEquals(1, prefs.getLong(PoserApplication.PREF_UPDATE_DOWNLOAD_ID, 0));
		assertEquals(Content.PORTRAIT_LAST_MODIFIED, prefs.getLong(PoserApplication.PREF_LAST_UPDATE_TIMESTAMP, 0));
		assertTrue(new File(application.getExternalFilesDir(null), "Update.zip").isFile());
		assertEquals(StartupActivity.class.getName(), scheduledRelaunch().getComponent().getClassName());

		// relaunch builds a new PoserApplication over the old base context and starts the alarm's
		// intent. follow then starts each activity the app starts, relaunching again on any
		// further exit, until none is left.
		Activity reached = Device.follow(Device.relaunch(), activity -> { });

		PoserApplication relaunched = Content.application();
		// A different instance shows that the relaunch replaced the application, as a new process
		// would.
		assertTrue(relaunched != application);
		assertEquals(MainActivity.class, reached.getClass());
		assertTrue(relaunched.isMainContentAvailable());
		assertTrue(relaunched.getDisplayReleaseNotes());
		// Installing consumes the pending download: the id reads 0 and its preference key is gone.
		assertEquals(0, relaunched.getUpdateDownloadId());
		assertFalse(prefs.contains(PoserApplication.PREF_UPDATE_DOWNLOAD_ID));
	}

	@Test
	public void withContentPresentTheDownloadPostsANotificationWhoseTapRelaunches() throws Exception
	{
		// With Portrait already installed, the download doesn't exit; it posts a notification
		// under NOTIFICATION_ID instead.
		PoserApplication application = Content.installPortrait();
		UpdateActivity.launchDownloadUpdateActivity(application, moduleUrl(), Content.PORTRAIT_LAST_MODIFIED);
		Device.start(nextStarted());
		Device.settle();

		NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(UpdateActivity.NOTIFICATION_ID);
		// The shadow of the content PendingIntent gives back its saved Intent, so the tap can be
		// replayed with Device.start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.ACTION_INSTALL_UPDATE, tap.getAction());

		// The tap asks for the install, which exits to relaunch. The original application still
		// holds download id 1 because no relaunch has been carried out.
		expectExit(() -> Device.start(tap));
		assertEquals(StartupActivity.class.getName(), scheduledRelaunch().getComponent().getClassName());
		assertEquals(1, application.getUpdateDownloadId());
	}

	@Test
	public void theDownloadReadsFromItsStartEachTimeAndARefusedModuleIsReported() throws Exception
	{
		File zip = new File(UpdateServer.FOLDER, "Portrait.zip");
		// Each open() must read from the start of the file, so two reads of the first 8 bytes
		// agree; a stream that resumed where the last read stopped would not.
		ModuleSource download = ModuleSource.createSource(ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY));
		byte[] first = new byte[8];
		byte[] again = new byte[8];
		ByteStreams.readFully(download.open(), first);
		ByteStreams.readFully(download.open(), again);
		assertArrayEquals(first, again);
		download.close();

		File refused = new File(Content.application().getCacheDir(), "Refused.zip");
		// A module.json whose name climbs with ../ would place the module outside the modules
		// folder; the import task must report it as an error.
		Files.write(refused.toPath(), Content.zip("module.json", "{ \"name\" : \"../Outside\" }"));
		ImportModuleTask task = new ImportModuleTask(Content.application());
		task.execute(ModuleSource.createSource(ParcelFileDescriptor.open(refused, ParcelFileDescriptor.MODE_READ_ONLY)));
		assertTrue(task.get().hasError());
	}

	@Test
	public void withContentPresentUpdatesAreCheckedDaily() throws Exception
	{
		PoserApplication application = Content.installPortrait();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
		// One hour in milliseconds; the checks below use 3 and 25 hours, either side of a daily
		// interval.
		long hour = 60 * 60 * 1000L;

		prefs.edit().putLong(PoserApplication.PREF_LAST_UPDATE_CHECK, System.currentTimeMillis() - 3 * hour).commit();
		// onCreate re-reads PREF_LAST_UPDATE_CHECK, so a check 3 hours ago needs no new one, while
		// one 25 hours ago does.
		application.onCreate();
		assertFalse(application.isCheckForUpdateNeeded());

		prefs.edit().putLong(PoserApplication.PREF_LAST_UPDATE_CHECK, System.currentTimeMillis() - 25 * hour).commit();
		application.onCreate();
		assertTrue(application.isCheckForUpdateNeeded());

		// Running a check records its time, so the need clears once its background work has
		// settled.
		application.checkForUpdates();
		Device.settle();
		assertFalse(application.isCheckForUpdateNeeded());
	}
}

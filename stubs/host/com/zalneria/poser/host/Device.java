package com.zalneria.poser.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.zalneria.poser.PoserApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import bolts.Task;

/**
 * Plays the device's part for the app under Robolectric: its network and storage, the activities
 * that the app starts, and the relaunch that the app schedules before it calls System.exit, which
 * is trapped here.
 */
public class Device
{
	/** Thrown in place of the app's System.exit. */
	public static class ExitTrapped extends SecurityException
	{
		ExitTrapped(int status)
		{
			super("System.exit(" + status + ") trapped");
		}
	}

	public static void online(int networkType)
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(networkType < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void storageMounted()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** From now on a System.exit called from the app throws ExitTrapped. */
	public static void trapExit()
	{
		if (!(System.getSecurityManager() instanceof ExitTrap))
			System.setSecurityManager(new ExitTrap());
	}

	/** Runs the main looper until it and the app's background work are idle. */
	public static void settle()
	{
		for (int quiet = 0; quiet < 3; )
		{
			ShadowLooper.idleMainLooper();
			boolean busy = busy(AsyncTask.THREAD_POOL_EXECUTOR) || busy(Task.BACKGROUND_EXECUTOR)
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * Starts each activity that the app starts, and carries out the app's relaunch, until the app
	 * starts nothing more; returns the activity reached last. Each activity reached is handed to
	 * onScreen once the app is idle.
	 */
	public static Activity follow(Activity current, Consumer<Activity> onScreen)
	{
		Activity shown = null;
		while (true)
		{
			try
			{
				settle();
				if (current != shown)
					onScreen.accept(shown = current);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null)
					return current;
				if (next.getComponent() != null)
					current = start(next);
			}
			catch (RuntimeException ex)
			{
				if (!isExit(ex))
					throw ex;
				current = relaunch();
			}
		}
	}

	/**
	 * Carries out the relaunch that the app scheduled: the application is created again over the
	 * same storage, as in a new process, and the scheduled activity starts.
	 */
	public static Activity relaunch()
	{
		Application old = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) old.getSystemService(Context.ALARM_SERVICE));
		Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		try
		{
			PoserApplication application = new PoserApplication();
			Method attach = Application.class.getDeclaredMethod("attach", Context.class);
			attach.setAccessible(true);
			attach.invoke(application, old.getBaseContext());
			RuntimeEnvironment.application = application;
			application.onCreate();
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
		return start(intent);
	}

	public static Activity start(Intent intent)
	{
		try
		{
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	public static boolean isExit(Throwable ex)
	{
		for (Throwable cause = ex; cause != null; cause = cause.getCause())
			if (cause instanceof ExitTrapped)
				return true;
		return false;
	}

	private static boolean busy(Object executor)
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	private static class ExitTrap extends SecurityManager
	{
		/**
		 * Empty, unlike java.lang.SecurityManager, which throws for permissions its access
		 * controller denies. Here every permission passes, so only checkExit can refuse.
		 */
		@Override
		public void checkPermission(java.security.Permission permission)
		{
		}

		@Override
		public void checkPermission(java.security.Permission permission, Object context)
		{
		}

		@Override
		public void checkExit(int status)
		{
			for (StackTraceElement element : new Throwable().getStackTrace())
				if (element.getClassName().startsWith("com.zalneria.poser.") && !element.getClassName().startsWith("com.zalneria.poser.host."))
					throw new ExitTrapped(status);
		}
	}
}

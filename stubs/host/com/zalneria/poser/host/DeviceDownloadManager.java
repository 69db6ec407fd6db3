/*
 * Fetches each enqueued request's URI with a plain URL stream on the main looper, ignoring the
 * request headers and allowed network types that the platform DownloadManager applies.
 */
package com.zalneria.poser.host;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's DownloadManager under Robolectric, whose own shadow only records
 * requests: a request is downloaded to its destination once the main looper runs, numbered from 1
 * as on a device, and ACTION_DOWNLOAD_COMPLETE is broadcast when it ends.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager
{
	/** The downloads of each device: each test's, which outlive a relaunch of the app. */
	private static final Map<Context, Map<Long, File>> devices = new WeakHashMap<>();

	private static Map<Long, File> downloads()
	{
		return devices.computeIfAbsent(RuntimeEnvironment.getApplication().getBaseContext(), device -> new HashMap<>());
	}

	@Implementation
	protected long enqueue(DownloadManager.Request request)
	{
		ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
		final Uri uri = shadowRequest.getUri();
		final File destination = new File(shadowRequest.getDestination().getPath());
		final Map<Long, File> downloads = downloads();
		final long id = downloads.size() + 1;
		downloads.put(id, destination);

		new Handler(Looper.getMainLooper()).post(() -> {
			try (InputStream input = new URL(uri.toString()).openStream())
			{
				Files.copy(input, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException ex)
			{
				// A failure is only printed; unlike the platform, no failed status is kept for the
				// id.
				System.err.println("Download " + id + " of " + uri + " failed: " + ex);
			}
			Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
			RuntimeEnvironment.getApplication().sendBroadcast(complete);
		});

		return id;
	}

	@Implementation
	protected ParcelFileDescriptor openDownloadedFile(long id) throws FileNotFoundException
	{
		File file = downloads().get(id);
		if (file == null || !file.isFile())
			throw new FileNotFoundException("No downloaded file for download " + id);
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Implementation
	protected int remove(long... ids)
	{
		int removed = 0;
		for (long id : ids)
		{
			File file = downloads().replace(id, null);
			if (file != null)
			{
				file.delete();
				removed++;
			}
		}
		return removed;
	}
}

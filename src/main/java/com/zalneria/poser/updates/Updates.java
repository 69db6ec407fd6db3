/*
 * Checks a configured server for an update newer than the last one recorded. fromApplication
 * gathers the stored timestamp and server address. checkForUpdates fetches that address, parses
 * the JSON body into an UpdateInfo and returns it only when its lastModified is later than the
 * timestamp, and otherwise returns null. checkForUpdatesAsync runs the same check on a background
 * thread through a bolts Task, keeping the blocking network read off the calling thread.
 */
package com.zalneria.poser.updates;

import android.content.Context;
import android.util.Log;

import bolts.Task;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.application.ApplicationConfiguration;
import com.zalneria.poser.util.NetworkUtils;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class Updates
{
	static final String TAG = Updates.class.getName();

	/**
	 * The timestamp is read once here, so later changes to the stored value are not seen by this
	 * instance.
	 */
	public static Updates fromApplication(Context applicationContext) {
        PoserApplication application = PoserApplication.getApplication(applicationContext);
        long lastUpdate = application.getLastUpdateTimestamp();
        String updateUri = ApplicationConfiguration.getUpdateServer();

        return new Updates(applicationContext, updateUri, lastUpdate);
    }

	private final Context applicationContext;
	private final String updatesUri;
	private final long lastUpdate;

	public Updates(Context applicationContext, String updatesUri, long lastUpdate)
	{
		this.applicationContext = applicationContext;
		this.updatesUri = updatesUri;
		this.lastUpdate = lastUpdate;
	}

	public URL getUpdatesURL() throws MalformedURLException {
		return new URL(updatesUri);
	}

	public long getLastUpdated() {
		return lastUpdate;
	}

	public UpdateInfo checkForUpdates()
    {
        try {
            URL url = new URL(updatesUri);
            UpdateInfo info = loadUpdateInformation(url);

            // The comparison is strictly greater, so a record stamped the same as the stored
            // timestamp counts as no update; a null info means the fetch or parse failed.
            if (info != null && info.getLastModified() > getLastUpdated()) {
                Log.d(TAG, "Found update at " + url);
                return info;
            }
        } catch (MalformedURLException ex) {
            Log.e(TAG, "Error constructing URL from " + ApplicationConfiguration.getUpdateServer(), ex);
        }

        Log.d(TAG, "No update found");

        return null;
    }

	/**
	 * The returned Task completes with null in the same cases where checkForUpdates returns null.
	 */
	public Task<UpdateInfo> checkForUpdatesAsync()
	{
		return Task.callInBackground(new Callable<UpdateInfo>() {
			@Override
			public UpdateInfo call() throws Exception {
				return checkForUpdates();
			}
		});
	}

	private boolean isEligibleNetwork() {
		PoserApplication application = PoserApplication.getApplication(applicationContext);
		NetworkUtils network = NetworkUtils.get(applicationContext);

		return !network.isDisconnected()
				&&
				!(network.isActiveNetworkMetered() && application.isWifiOnly());
	}

    /**
     * Returns null on any network or JSON error; the error is logged rather than thrown, so
     * callers see failure only as null.
     */
    private UpdateInfo loadUpdateInformation(URL updateUrl)
    {
        InputStreamReader reader = null;

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) updateUrl.openConnection();

            reader = new InputStreamReader(urlConnection.getInputStream());

            String json = CharStreams.toString(reader);

            return UpdateInfo.fromJSON(new JSONObject(json));
        } catch (IOException ex) {
            Log.e(TAG, "Error checking for updates at " + updateUrl.toString(), ex);
        } catch (JSONException ex) {
            Log.e(TAG, "Error loading JSON from " + updateUrl, ex);
        } finally {
            // reader stays null if the connection failed before the stream opened, so there is
            // nothing to close then.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioEx) {
                    Log.e(TAG, "Unable to close update URL connection to " + updateUrl.toString(), ioEx);
                }
            }
        }

        return null;
    }
}

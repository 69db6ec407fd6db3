package com.zalneria.poser.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadHtmlAssetTask extends AsyncTask<Void, Void, String>
{
	private static final String TAG = LoadHtmlAssetTask.class.getName();

	private final Context context;
	private final String fileName;

	public LoadHtmlAssetTask(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	/**
	 * Returns null when the asset cannot be opened or read. The stream is closed either way, and
	 * the reader uses the platform default charset.
	 */
	@Override
	protected String doInBackground(Void... params)
	{
		String html = null;
		InputStream input = null;

		try {
			input = context.getAssets().open(fileName);
			html = CharStreams.toString(new InputStreamReader(input));
        } catch (IOException ex) {
			Log.e(TAG, "Unable to load " + fileName, ex);
		} finally {
			if (input != null) IOUtils.closeAndLogException(input, "Unable to close " + fileName);
		}

		return html;
	}

}

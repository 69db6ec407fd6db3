/*
 * Holds one update record (file name, module id and last-modified stamp) read from a JSON object
 * whose keys are the three constants below; instances are immutable.
 */
package com.zalneria.poser.updates;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo
{
	public static final String KEY_FILENAME = "fileName";
	public static final String KEY_MODULE_ID = "moduleId";
	public static final String KEY_LAST_MODIFIED = "lastModified";

	private final String fileName;
	private final String moduleId;
	private final long lastModified;

	UpdateInfo(String fileName, String moduleId, long lastModified)
	{
		this.fileName = fileName;
		this.moduleId = moduleId;
		this.lastModified = lastModified;
	}

	public String getFileName() {
		return fileName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public long getLastModified() {
		return lastModified;
	}

	@Override
	public String toString() {
		return "fileName: " + fileName + ", moduleId: " + moduleId + ", lastModified: " + lastModified;
	}

	/**
	 * Throws JSONException when any of the three keys is absent or has the wrong type, so a
	 * partial record never becomes an UpdateInfo.
	 */
	public static UpdateInfo fromJSON(JSONObject json) throws JSONException {
		return new UpdateInfo(json.getString(KEY_FILENAME), json.getString(KEY_MODULE_ID), json.getLong(KEY_LAST_MODIFIED));
	}
}

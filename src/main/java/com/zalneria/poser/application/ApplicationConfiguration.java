package com.zalneria.poser.application;

import com.zalneria.poser.DefaultApplicationConfiguration;

public class ApplicationConfiguration extends DefaultApplicationConfiguration {
	
	/**
	 * Static accessor giving the update manifest location: the system property
	 * "poser.update.server" where it is set, else a fixed URL.
	 */
	public static String getUpdateServer() {
		return System.getProperty("poser.update.server", "https://s3.amazonaws.com/example-bucket/update.json");
	}
}

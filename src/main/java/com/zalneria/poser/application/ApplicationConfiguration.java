package com.zalneria.poser.application;

import com.zalneria.poser.DefaultApplicationConfiguration;

public class ApplicationConfiguration extends DefaultApplicationConfiguration {
	
	/**
	 * Static accessor giving the update manifest location as a fixed URL.
	 */
	public static String getUpdateServer() {
		return "http://s3.amazonaws.com/example-bucket/update.json";
	}
}

package com.zalneria.poser;

import com.zalneria.poser.host.UpdateServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The app's content for the tests: the Portrait module that the update server stand-in serves. */
class Content
{
	static final long PORTRAIT_LAST_MODIFIED = 1765497600000L;

	static PoserApplication application()
	{
		return (PoserApplication) RuntimeEnvironment.getApplication();
	}

	static PoserApplication installPortrait() throws IOException
	{
		try (InputStream zip = new FileInputStream(new File(UpdateServer.FOLDER, "Portrait.zip")))
		{
			application().getModuleManager().importModule(zip);
		}
		return application();
	}
}

/*
 * File helpers: closing a resource and logging failures instead of throwing them, creating a
 * uniquely named temporary directory, deleting directory trees, and a shared directory-only file
 * filter.
 */
package com.zalneria.poser.util;

import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IOUtils
{
	private static final Logger LOG = Logger.getLogger(IOUtils.class.getName());

    private static final int TEMP_DIR_ATTEMPTS = 10000;

    private static final FileFilter directoryFileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};

	private IOUtils() {
		// Utility class. Do not instantiate!
	}

	public static void closeAndLogException(Closeable closeable) {
        // closeable.toString() runs here first, so a null argument throws NullPointerException
        // before the null check in the other overload.
        closeAndLogException(closeable, "Unable to close " + closeable.toString());
    }

    public static void closeAndLogException(Closeable closeable, String exceptionMessage) {
        Preconditions.checkNotNull(closeable, "'closeable' cannot be null");

        try {
            closeable.close();
        } catch (Exception ex) {
            LOG.log(Level.WARNING, exceptionMessage, ex);
        }
    }

	public static File createTempDir(File baseDir) {
        // Names are the current milliseconds, a dash and a counter, such as <millis>-0 and then
        // <millis>-1. mkdir returns false when the name already exists, so the loop moves to the
        // next counter; after 10000 failures it throws IllegalStateException.
        String baseName = System.currentTimeMillis() + "-";

        for (int counter = 0; counter < TEMP_DIR_ATTEMPTS; counter++) {
          File tempDir = new File(baseDir, baseName + counter);
          if (tempDir.mkdir()) {
            return tempDir;
          }
        }

        throw new IllegalStateException("Failed to create temp directory in " + baseDir + " within " + TEMP_DIR_ATTEMPTS + " attempts (tried " + baseName + "0 to " + baseName + (TEMP_DIR_ATTEMPTS - 1) + ')');
    }

	/**
	 * Children are always removed, and subdirectories recursively. The directory itself goes only
	 * when deleteDirectory is true, so false empties it in place. Failed deletes are ignored.
	 */
	public static void deleteRecursive(File directory, boolean deleteDirectory) throws IOException {
		if (directory.exists()) {
			for (File file : directory.listFiles()) {
				if (file.isDirectory()) deleteRecursive(file, true);

				file.delete();
			}

			if (deleteDirectory) directory.delete();
		}
	}

    public static FileFilter getDirectoryFilter() {
        return directoryFileFilter;
    }
}

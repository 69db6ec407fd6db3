/*
 * Extracts a zip stream into a directory entry by entry, creating directories and copying file
 * bytes. It rejects any entry whose canonical path falls outside the output directory. Any
 * exception stops the extraction, hands the output directory to IOUtils.deleteRecursive and makes
 * the method return false. The input stream is passed to IOUtils.closeAndLogException in every
 * outcome.
 */
package com.zalneria.poser.util;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final Logger LOG = Logger.getLogger(ZipUtils.class.getName());

    public static boolean extractZipToDirectory(ZipInputStream input, File outputDirectory) {
        boolean success = false;

        try {
            ZipEntry zipEntry = null;
            while ( (zipEntry = input.getNextEntry()) != null) {
                LOG.log(Level.INFO, "Zip Entry: " + zipEntry.toString());

                if (zipEntry.isDirectory()) {
                    LOG.log(Level.INFO, zipEntry.getName() + " - creating directory");
                    File zipEntryFile = new File(outputDirectory, zipEntry.getName());
                    checkEntryInsideDirectory(outputDirectory, zipEntryFile);
                    // A false result from mkdirs becomes an IOException, which aborts the whole
                    // extraction.
                    if (!zipEntryFile.mkdirs()) {
                        throw new IOException("Unable to create directory from zip entry: " + zipEntryFile.getName());
                    }

                } else {
                    LOG.log(Level.INFO, zipEntry.getName() + " - extracting file");
                    File zipEntryFile = new File(outputDirectory, zipEntry.getName());
                    checkEntryInsideDirectory(outputDirectory, zipEntryFile);
                    // No parent directories are created here, so a file entry depends on its
                    // directories already existing or coming from earlier entries.
                    OutputStream output = new FileOutputStream(zipEntryFile);

                    try {
                        // Copies only up to the end of the current entry, because ZipInputStream
                        // reports end of stream at each entry boundary.
                        ByteStreams.copy(input, output);
                        output.flush();
                    } finally {
                        // With false, a close failure is rethrown and handled by the outer catch
                        // like any other error.
                        Closeables.close(output, false);
                    }

                }

                input.closeEntry();
            }

            // Reached only after every entry was processed without an exception.
            success = true;

        } catch(Exception ex) {
            LOG.log(Level.SEVERE, "unable to read entry from zip stream", ex);
            try {
                // A failure during cleanup is only logged, and the method still returns false.
                IOUtils.deleteRecursive(outputDirectory, false);
            } catch (IOException ioex) {
                LOG.log(Level.SEVERE, "failed cleaning up temporary directory while handling previous error", ioex);
            }

        } finally {
            IOUtils.closeAndLogException(input);

        }

        return success;
    }

    // Rejects entries whose names would resolve outside the output directory
    private static void checkEntryInsideDirectory(File outputDirectory, File zipEntryFile) throws IOException {
        // The trailing separator stops a sibling such as "out2" from passing as a child of "out".
        // Canonical paths resolve "..", so an entry like "../x" is rejected.
        String outputPath = outputDirectory.getCanonicalPath() + File.separator;
        if (!zipEntryFile.getCanonicalPath().startsWith(outputPath)) {
            throw new IOException("Zip entry is outside of the output directory: " + zipEntryFile.getName());
        }
    }

    private ZipUtils() {
    }
}

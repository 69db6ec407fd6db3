/*
 * Static helpers for module files: filters for module directories and image files, URL-decoding of
 * file paths that leaves literal '+' and stray '%' alone, and date-stamped file names for backups.
 */
package com.zalneria.poser.module.util;

import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ModuleUtils
{
    private static final String ENCODING = "UTF-8";
    private static final String ENCODING_ERROR = "Your system doesn't support 'UTF-8'";
    private static final DateFormat DATE_FILE_NAME_FORMAT = new SimpleDateFormat("yyyy_MM_dd");
    private static final FileFilter MODULE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept(File file)
        {
            // Same rule as the module filter in ModuleManager: a directory with a module.json
            // directly inside.
            return file.isDirectory() && new File(file, "module.json").exists();
        }
    };
    private static final FilenameFilter IMAGE_FILTER = new FilenameFilter()
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // Only lowercase jpg, gif and png extensions match, so "PHOTO.JPG" is rejected.
            String extension = Files.getFileExtension(name);
            return "jpg".equals(extension) || "gif".equals(extension) || "png".equals(extension);
        }
    };
    public static FileFilter getModuleFilter() {
        return MODULE_FILTER;
    }
    public static FilenameFilter getImageFilter()
    {
        return IMAGE_FILTER;
    }
    /**
     * URL-decodes the absolute path, turning %20 into a space. A '+', and a '%' that starts no
     * escape, stay as they are.
     */
    public static File fixFilePath(File source)
    {
        try
        {
            // Example: "/a/b%20c+d" is escaped to "/a/b%20c%2Bd", which decodes to "/a/b c+d".
            return new File(URLDecoder.decode(escapeLiterals(source.getAbsolutePath()), ENCODING));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // Rethrown unchecked, so callers need no UnsupportedEncodingException handling.
            throw new RuntimeException(ENCODING_ERROR, e);
        }
    }
    public static Iterable<File> fixFilePaths(File... files)
    {
        List<File> fixedFiles = Lists.newArrayList();
        for (File file : files)
            fixedFiles.add(fixFilePath(file));
        return fixedFiles;
    }
    // '+' and a '%' not followed by two hex digits are plain characters of a file name
    private static String escapeLiterals(String path)
    {
        // The lookahead leaves valid escapes alone. "%zz" becomes "%25zz", which decodes back to
        // "%zz", while "%41" is kept and decodes to "A".
        return path.replace("+", "%2B").replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    }
    public static String createDateFilename()
    {
        // The yyyy_MM_dd date is followed directly by the epoch millisecond count, with no
        // separator, so two backups on one day get different names unless they fall in the same
        // millisecond.
        return DATE_FILE_NAME_FORMAT.format(new Date()) + System.currentTimeMillis();
    }
}

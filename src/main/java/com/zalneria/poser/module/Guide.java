/*
 * Describes one guide of a module: an id, a title, a summary and the relative name of its HTML
 * page under the module's guides folder. Guides are built from a properties file whose keys title,
 * summary and html fill the fields and whose file name minus its extension becomes the id, and
 * they sort by title.
 */
package com.zalneria.poser.module;

import com.zalneria.poser.util.IOUtils;
import com.zalneria.poser.util.StringComparer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Guide implements Comparable<Guide> {
	private final Module module;
	private String id;
	private String title;
	private String summary;
	private String htmlPath;

	public Guide(Module module, String id, String title, String summary, String htmlPath) {
		this.module = module;
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.htmlPath = htmlPath;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
	
	public File getHtmlFile() {
		// The page lives under the module path plus /guides, so a module path of /m and html
		// "a.html" gives /m/guides/a.html.
		return new File(module.getPath() + "/guides", htmlPath);
	}

	@Override
	public int compareTo(Guide o) {
		// A null guide sorts before any guide.
		return o == null ? 1 : StringComparer.compareStrings(this.title, o.title);
	}
	
	public static Guide fromProperties(Module module, Properties properties, String fileName) {
		// Strips the last extension: "intro.properties" gives id "intro"; a name with no dot makes
		// substring throw.
		String id = fileName.substring(0, fileName.lastIndexOf('.'));
        return new Guide(module, id, properties.getProperty("title"), properties.getProperty("summary"), properties.getProperty("html"));
	}

	public static Guide fromPropertiesFile(Module module, File propertiesFile) {
		FileInputStream propertiesStream = null;
		
        try {
            Properties properties = new Properties();
            propertiesStream = new FileInputStream(propertiesFile);
            properties.load(propertiesStream);
            return fromProperties(module, properties, propertiesFile.getName());
        } catch(IOException e) {
            // A file that can't be read yields null rather than an exception, so callers must skip
            // it.
            return null;
        } finally {
        	// Runs on both the success and the failure path; a file that did not open has no stream.
        	if (propertiesStream != null) IOUtils.closeAndLogException(propertiesStream);
        }
	}
}

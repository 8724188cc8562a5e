/* Replacement for the DAISY reader library's model: a DAISY book in a zip file, its NCC at the root or in a folder. */
package org.androiddaisyreader.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZippedBookContext implements BookContext {
	private final String zipPath;
	private String root = "";

	public ZippedBookContext(String zipPath) throws IOException {
		this.zipPath = zipPath;
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.toLowerCase().endsWith("ncc.html")) {
					root = name.substring(0, name.length() - "ncc.html".length());
					break;
				}
			}
		}
	}

	/** Reads the entry named relative to the NCC's folder, the name's case aside. */
	@Override
	public InputStream getResource(String uri) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			String wanted = root + uri;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().equalsIgnoreCase(wanted)) {
					try (InputStream in = zip.getInputStream(entry)) {
						return new ByteArrayInputStream(in.readAllBytes());
					}
				}
			}
		}
		throw new IOException(uri + " not found in " + zipPath);
	}

	@Override
	public String getBaseUri() {
		return zipPath;
	}
}

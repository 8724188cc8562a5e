/* Replacement for the DAISY reader library's model: a DAISY book in a folder. */
package org.androiddaisyreader.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSystemContext implements BookContext {
	private final String directory;

	public FileSystemContext(String directory) {
		this.directory = directory;
	}

	/** File names are matched without regard to case when the exact name is missing (NCC.HTML). */
	@Override
	public InputStream getResource(String uri) throws IOException {
		File file = new File(directory, uri);
		if (!file.exists()) {
			File folder = file.getParentFile();
			String[] names = folder == null ? null : folder.list();
			if (names != null) {
				for (String name : names) {
					if (name.equalsIgnoreCase(file.getName())) file = new File(folder, name);
				}
			}
		}
		return new FileInputStream(file);
	}

	@Override
	public String getBaseUri() {
		return directory;
	}
}

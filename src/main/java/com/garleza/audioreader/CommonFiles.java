/*
 * Immutable holder for a file's name, path, type and folder. Only the first three are exposed
 * through getters, and nothing here checks or changes any value.
 */
package com.garleza.audioreader;

public class CommonFiles {

	private final String filename;
	private final String filepath;
	private final String type;
	@SuppressWarnings("unused")
    private final String folder;

	public CommonFiles(String filename, String filepath, String type, String folder) {
		super();
		this.filename = filename;
		this.filepath = filepath;
		this.type = type;
		this.folder = folder;
	}

	public String getFilename() {
		return filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getType() {
		return type;
	}

}

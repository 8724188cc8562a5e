/*
 * Replacement for the DAISY reader library's book finder: scans a folder for books. DAISY 2.02 books
 * (a folder holding an NCC, or a zip with one) go to getBookList; the other books go to
 * getAllCommonFiles typed as the audio reader opens them: "MP3" (a file), "MP3FOLDER" (a folder of
 * MP3 files), "TXT", "EPUB 2"/"EPUB 3" and "NIMAS 1.1" (a folder holding a DTBook XML file).
 */
package com.ader.io;

import com.ader.utilities.DaisyBookUtils;
import com.garleza.audioreader.CommonFiles;
import com.garleza.epub3reader.controller.BadFormatedException;
import com.garleza.epub3reader.controller.Epub3BookReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BookValidator {
	private final List<String> bookList = new ArrayList<String>();
	private final ArrayList<CommonFiles> commonFiles = new ArrayList<CommonFiles>();

	public void findBooks(String path) throws IOException {
		File folder = new File(path);
		if (!folder.isDirectory()) throw new IOException(path + " is not a folder");
		scan(folder, true);
	}

	private void scan(File folder, boolean top) {
		File[] files = folder.listFiles();
		if (files == null) return;
		Arrays.sort(files);
		if (!top) {
			if (DaisyBookUtils.getNccFileName(folder) != null) {
				bookList.add(folder.getAbsolutePath());
				return;
			}
			for (File file : files) {
				if (isDtbook(file)) {
					commonFiles.add(new CommonFiles(folder.getName(), folder.getAbsolutePath(), "NIMAS 1.1", folder.getParent()));
					return;
				}
			}
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3")) {
					commonFiles.add(new CommonFiles(folder.getName(), folder.getAbsolutePath(), "MP3FOLDER", folder.getParent()));
					return;
				}
			}
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scan(file, false);
			} else if (name.endsWith(".zip")) {
				if (holdsNcc(file)) bookList.add(file.getAbsolutePath());
			} else if (name.endsWith(".mp3")) {
				add(file, "MP3");
			} else if (name.endsWith(".txt")) {
				add(file, "TXT");
			} else if (name.endsWith(".epub")) {
				add(file, isEpub3(file) ? "EPUB 3" : "EPUB 2");
			}
		}
	}

	private void add(File file, String type) {
		String name = file.getName();
		commonFiles.add(new CommonFiles(name.substring(0, name.lastIndexOf('.')), file.getAbsolutePath(), type, file.getParent()));
	}

	/** An EPUB that can't be read is typed EPUB 3, whose reader tells what is wrong with it. */
	private static boolean isEpub3(File file) {
		try {
			return Epub3BookReader.getBookInfos(file).isEpub3();
		} catch (BadFormatedException | RuntimeException e) {
			return true;
		}
	}

	private static boolean holdsNcc(File zip) {
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				if (entries.nextElement().getName().toLowerCase().endsWith("ncc.html")) return true;
			}
		} catch (IOException e) {
			// not a zip: no book
		}
		return false;
	}

	private static boolean isDtbook(File file) {
		if (!file.isFile() || !file.getName().toLowerCase().endsWith(".xml")) return false;
		byte[] head = new byte[2048];
		try (InputStream in = new FileInputStream(file)) {
			int length = in.read(head);
			return length > 0 && new String(head, 0, length, StandardCharsets.ISO_8859_1).contains("<dtbook");
		} catch (IOException e) {
			return false;
		}
	}

	public List<String> getBookList() {
		return bookList;
	}

	public ArrayList<CommonFiles> getAllCommonFiles() {
		return commonFiles;
	}
}

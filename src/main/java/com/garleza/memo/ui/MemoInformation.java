package com.garleza.memo.ui;

import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Class storing all the information concerning a memo.
 */
public class MemoInformation {

	/**
	 * The file to be stored on the card.
	 */
	private File file;
	/**
	 * Pretty date
	 */
	private String date;
	/**
	 * Unique identifier to distinguish between the memo
	 */
	private int id;
	/**
	 * The description displayed.
	 */
	private String desc;
	/**
	 * The description to be read aloud.
	 */
	private String descAudio;
	/**
	 * URI of the memo in the file system.
	 */
	private String uri;
	/**
	 * The duration of the memo.
	 */
	private int duration;

	public MemoInformation(File file, String date, int id, String desc, String uri, int duration) {
		// The same text serves as both the displayed and the spoken description.
		this(file, date, id, desc, desc, uri, duration);
	}

	public MemoInformation(File file, String date, int id, String desc, String descAudio, String uri,
			int duration) {
		super();
		this.file = file;
		setDate(date);
		this.id = id;
		this.desc = desc;
		this.descAudio = descAudio;
		this.uri = uri;
		this.duration = duration;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "MemoInformation [file=" + file + ", date=" + date + ", id="
				+ id + ", desc=" + desc + ", descAudio=" + descAudio + ", uri="
				+ uri + ", duration=" + duration + "]";
	}

	public int getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}

	public String getUri() {
		return uri;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}
	
	public String getDescAudio() {
		return descAudio;
	}

	/**
	 * Return the memo bearing the searched file's name.
	 * This is in O(n).
	 */
	public static MemoInformation getMemoByName(List<MemoInformation> memos, String name) {
		// A null or empty name returns null without scanning the list.
		if (TextUtils.isEmpty(name)) {
			return null;			
		} else {
			if (memos != null) {
				Iterator<MemoInformation> iterator = memos.iterator();
				while (iterator.hasNext()) {
					MemoInformation m = iterator.next();
					File f = m.getFile();
					// Compares only the file's name, not its full path, e.g. "12345.mp3". Memos
					// without a file are skipped, and the first match wins.
					if (f != null && name.equals(f.getName())) {
						return m;
					}
				}
			}			
			return null;
		}
	}
}

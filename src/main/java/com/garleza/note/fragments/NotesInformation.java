/*
 * Holds one note's file, its first line, its full text and the text's encoding, all set once in
 * the constructor; with no setters, the values stay fixed after construction.
 */
package com.garleza.note.fragments;

import java.io.File;

public class NotesInformation {
	private String firstline;
	private String text;
	private final File file;
	private String encoding;

	public NotesInformation(File file, String firstline, String text, String encoding)
	{
		this.file=file;
		this.firstline=firstline;
		this.text=text;
		this.encoding = encoding;

	}
	public String getFirstline()
	{
		return firstline;
	}
	public String getText()
	{
		return text;
	}
	public File getFile()
	{
		return file;
	}
	/**
	 * Method to get the encoding of the file's text
	 * @return
	 *			Text encoding
	 */
	public String getEncoding(){
		return encoding;
	}
}

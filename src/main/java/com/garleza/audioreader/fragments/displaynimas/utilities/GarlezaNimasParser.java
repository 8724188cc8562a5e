/*
 * Scans the NIMAS XML file found in a book directory with an Android pull parser. It extracts page
 * text, level text, the level list, page and level totals, and a flat element list. Each public
 * method reopens the file, walks it from the start and closes the stream in a finally block.
 * LevelIndex and the isPage and isMatched flags live in fields and are reset at the start of the
 * methods that use them. Levels are the level1 to level6 tags counted in document order from 1,
 * and pages come from the numeric text of pagenum tags.
 */
package com.garleza.audioreader.fragments.displaynimas.utilities;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GarlezaNimasParser {

	
	/**
	 * Absolute path of the first XML file listed in the directory; stays null when there is none.
	 */
	private String xmlpath;
	private boolean isTag = false;
	private boolean isPage = false;
	private boolean isMatched = false;
	/**
	 * Running count of level tags met so far, reset to 0 by each method that counts levels.
	 */
	private int LevelIndex;
	private ArrayList<NimasElements> nimasElements = new ArrayList<NimasElements>();
	
	public GarlezaNimasParser(String filepath)  {
		// Only names ending in .xml or .XML are kept, and listFiles gives no guaranteed order, so
		// with several such files the chosen one is not fixed.
		File[] xmlfile = new File(filepath).listFiles(new NimasXmlFilter());
		if(xmlfile.length > 0)
			xmlpath = xmlfile[0].getAbsolutePath();
	}
	
	/**
	 * init section by page
	 * @param page
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public String initNimasSectionByPage(int page) throws XmlPullParserException, IOException {
		StringBuilder builder = new StringBuilder();
		String name = null;
		XmlPullParser xpp = Xml.newPullParser();
		isPage = false;
		isMatched = false;
		
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if(name.equals("pagenum")) {
						// A pagenum counts as a page marker only when its page attribute is
						// missing or "normal"; the flag then applies to the next non-blank text.
						String pageType = xpp.getAttributeValue(null, "page");
						if(pageType == null || pageType.equals("normal"))
							isPage = true;
					}
					if(name.matches("h[123456]") || name.equals("p"))
						isTag = true;
					break;
			
				case XmlPullParser.TEXT:
					String tmp = xpp.getText().trim();
					if (tmp.length() > 0 ) {
						// A page number above the request ends the scan with what has been
						// gathered, and the requested page starts gathering. Other text is kept
						// only after that match, and only as the first non-blank text after a
						// heading or p tag. For page 3, text after pagenum 3 is gathered and
						// returned at pagenum 4. Non-numeric page text throws
						// NumberFormatException.
						if (isPage && Integer.parseInt(tmp) > page) {
							return builder.toString();
						} else if (isPage && Integer.parseInt(tmp) == page) {
							isMatched = true;
							isPage = false;
						} else {
							if(isTag && isMatched) {
								builder.append(tmp);
								builder.append('\n');
								isTag = false;
							}
							isPage = false;
						}
					}	
					break;
				default:
					break;

				}
			eventType = xpp.next();
		}
		return builder.toString();
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * init section by Levels
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public String initNimasSectionByLevel(int levels, int index) throws XmlPullParserException, IOException{
		StringBuilder builder = new StringBuilder();
		String name;
		XmlPullParser xpp = Xml.newPullParser();
		
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();
		boolean isTag = false;
		boolean isLevel = false;
		LevelIndex = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// The level tag whose running number equals index switches isLevel on, and the
				// next level tag of any depth switches it off again.
				if (name.matches("level[123456]")) {
					LevelIndex ++;
					if (LevelIndex >= index) {
						if (!isLevel) {
							isLevel = true;
						} else 
							isLevel = false;
					}
				}
				if(name.matches("h[123456]") || name.equals("p"))
					isTag = true;
				break;
		
			case XmlPullParser.TEXT:
				String tmp = xpp.getText().trim();
				if (tmp.length() > 0 ) {
					// Once a later level has started, the first non-blank text returns the
					// gathered lines. With index 2, text is gathered from the second level tag on
					// and returned at the first text after the third.
					if(LevelIndex - index >= 1) {
						return builder.toString();
					}  else {
						if(isLevel && isTag) {
							builder.append(tmp);
							builder.append('\n');
							isTag = false;
						}
					}
				}
				break;
			default:
				break;

			}
		
			eventType = xpp.next();
		}
		return builder.toString();
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * return all levels from nimas file
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<NimasLevels> getAllLevels() throws XmlPullParserException, IOException{
		ArrayList<NimasLevels> nimasLevels = new ArrayList<NimasLevels>();
		String name = null;
		XmlPullParser xpp = Xml.newPullParser();
		
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();
		LevelIndex = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (name.matches("level[123456]")) {
					LevelIndex ++;
					// Depth is the digit after "level", so level3 yields depth 3, stored with its
					// running index and an empty title.
					int level = Integer.decode(name.substring(5));
					nimasLevels.add(new NimasLevels(LevelIndex , level, ""));
				}
				break;
				default:
					break;
			}	
			eventType = xpp.next();
		}
		return nimasLevels;
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * get total Page from nimas file
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public int getTotalPage() throws XmlPullParserException, IOException {
		String name = null;
		int totalPage = 0;
		XmlPullParser xpp = Xml.newPullParser();
		boolean isPage = false;
		
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if(name.equals("pagenum")) {
						String pageType = xpp.getAttributeValue(null, "page");
						if(pageType == null || pageType.equals("normal"))
							isPage = true;
					}
					break;
			
				case XmlPullParser.TEXT:
					String tmp = xpp.getText().trim();
					if (tmp.length() > 0 ) {
						// Keeps the highest page number, not a count: pages 1, 2 and 5 give 5, and
						// a file with no normal pages gives 0.
						if (isPage && Integer.parseInt(tmp) > totalPage) {
							totalPage = Integer.parseInt(tmp);
						}
						isPage = false;
					}	
					break;
				default:
					break;
				}
			eventType = xpp.next();
		}
		return totalPage;
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * get total Levels
	 * @return level count
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public int getTotalLevel() throws XmlPullParserException, IOException{
		String name;
		int totalLevel = 0;
		XmlPullParser xpp = Xml.newPullParser();
		
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (name.matches("level[123456]")) {
					totalLevel ++;					
				}
				break;
				default:
					break;
			}	
			eventType = xpp.next();
		}
		return totalLevel;
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * get max depth levels
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public int getMaxDepth() throws XmlPullParserException, IOException {
		int levels = 0;
		String name;
		XmlPullParser xpp = Xml.newPullParser();
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (name.matches("level[123456]")) {
					// Depth is the digit in the tag name; 0 is returned when the file has no level
					// tags.
					int levelNumber = Integer.decode(name.substring(5));
					if(levelNumber > levels) {
						levels = levelNumber;
					}
				}
				break;
			default:
				break;
			}	
			eventType = xpp.next();
		}
		return levels;
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * return all elements
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<NimasElements> getAllElements() throws XmlPullParserException, IOException {
		// The same field list is cleared, refilled and returned on each call, so a list returned
		// earlier changes on the next call.
		nimasElements.clear();
		String name = null;
		LevelIndex = 0;
		boolean isHeading = false;
		boolean isPage = false;
		boolean isPara = false;
		XmlPullParser xpp = Xml.newPullParser();
		InputStream inputStream = new FileInputStream(new File(xmlpath));
		try {
		xpp.setInput(inputStream,"UTF-8");
		int eventType = xpp.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					name = xpp.getName();
					if (name.matches("level[123456]")) {
						LevelIndex ++;
						// Level entries carry their running index and no text; all other entries
						// use -1.
						nimasElements.add(new NimasElements(name,null,LevelIndex));
					} 

					if(name.matches("h[123456]")) {
						isHeading = true;
					}

					// Unlike the page methods, this records every pagenum, whatever its page
					// attribute.
					if(name.equals("pagenum")) {
						isPage = true;
					}
					if(name.equals("p")) {
						isPara = true;
					}
					break;
			
				case XmlPullParser.TEXT:
					String tmp = xpp.getText().trim();
					// name holds the most recently opened tag, so a heading or page entry is
					// labeled with whichever tag opened last before its text. Headings and
					// pagenums wait for non-blank text, while a p yields one null-text entry on
					// its first text event, even a blank one.
					if (isHeading) {
						if (tmp.length()> 0) {
							nimasElements.add(new NimasElements(name, tmp, -1));
							isHeading = false;
						}
					}

					if (isPage) {
						if (tmp.length() > 0) {
							nimasElements.add(new NimasElements(name, tmp, -1));
							isPage = false;
						}
					}

					if (isPara) {
						nimasElements.add(new NimasElements(name, null, -1));
						isPara = false;
					}
					break;
				default:
					break;
			}
			eventType = xpp.next();
		}
		return nimasElements;
		} finally {
			inputStream.close();
		}
	}
	
	class NimasXmlFilter implements FilenameFilter  {

		@Override
		public boolean accept(File dir, String filename) {
			// Matches only these two exact cases, so a name ending in .Xml is skipped.
			return filename.endsWith(".xml") || filename.endsWith(".XML");
		}
		
	}
}

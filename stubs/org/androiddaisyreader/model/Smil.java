/* Replacement for the DAISY reader library's model: a DAISY 2.02 SMIL file (its head's times, its <par>s). */
package org.androiddaisyreader.model;

import android.util.Xml;

import org.htmlcleaner.TagNode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Smil {
	String totalElapsedTime;
	String timeInThisSmil;
	String title;
	final List<Part> parts = new ArrayList<Part>();

	/** ncc:totalElapsedTime: the book's time before this SMIL, as h:mm:ss. */
	public String getTotalElapsedTime() {
		return totalElapsedTime;
	}

	/** ncc:timeInThisSmil (else the body's duration), as h:mm:ss. */
	public String getTimeInThisSmil() {
		return timeInThisSmil;
	}

	public String getTitle() {
		return title;
	}

	public List<Part> getParts() {
		return parts;
	}

	/** Reads the SMIL file; light reads its head only. The text snippets come from the files that its <text> elements point at. */
	static Smil read(BookContext context, String filename, boolean light) throws IOException {
		Smil smil = new Smil();
		Map<String, TagNode> documents = new HashMap<String, TagNode>();
		String folder = filename.contains("/") ? filename.substring(0, filename.lastIndexOf('/') + 1) : "";
		try (InputStream in = context.getResource(filename)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			Part part = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.END_TAG && "par".equalsIgnoreCase(parser.getName())) {
					part = null;
				}
				if (event != XmlPullParser.START_TAG) continue;
				String tag = parser.getName().toLowerCase();
				if (tag.equals("meta")) {
					String name = String.valueOf(parser.getAttributeValue(null, "name")).toLowerCase();
					String content = parser.getAttributeValue(null, "content");
					if (name.equals("ncc:totalelapsedtime")) smil.totalElapsedTime = NccSpecification.clock(content);
					else if (name.equals("ncc:timeinthissmil")) smil.timeInThisSmil = NccSpecification.clock(content);
					else if (name.equals("title")) smil.title = content;
				} else if (tag.equals("body")) {
					if (light) break;
				} else if (tag.equals("seq") && smil.timeInThisSmil == null && parser.getAttributeValue(null, "dur") != null) {
					smil.timeInThisSmil = NccSpecification.clock(parser.getAttributeValue(null, "dur"));
				} else if (tag.equals("par")) {
					part = new Part();
					smil.parts.add(part);
				} else if (tag.equals("text") && part != null) {
					String text = snippet(context, folder, parser.getAttributeValue(null, "src"), documents);
					if (text != null) part.snippets.add(new Snippet(text));
				} else if (tag.equals("audio")) {
					if (part == null) {
						part = new Part();
						smil.parts.add(part);
					}
					part.audioElements.add(new Audio(folder + parser.getAttributeValue(null, "src"),
							NccSpecification.millis(parser.getAttributeValue(null, "clip-begin")),
							NccSpecification.millis(parser.getAttributeValue(null, "clip-end"))));
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("bad SMIL file " + filename, e);
		}
		return smil;
	}

	private static String snippet(BookContext context, String folder, String src, Map<String, TagNode> documents) {
		if (src == null) return null;
		int hash = src.indexOf('#');
		String file = folder + (hash < 0 ? src : src.substring(0, hash));
		try {
			TagNode document = documents.get(file);
			if (document == null) {
				try (InputStream in = context.getResource(file)) {
					document = NccSpecification.html(in);
				}
				documents.put(file, document);
			}
			TagNode element = hash < 0 ? document : document.findElementByAttValue("id", src.substring(hash + 1), true, true);
			return element == null ? null : NccSpecification.text(element);
		} catch (IOException e) {
			return null;
		}
	}
}

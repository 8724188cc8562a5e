/* Replacement for the DAISY reader library's model: reads a DAISY 2.02 NCC (ncc.html) into a book: its metadata and the tree of its h1..h6 headings. */
package org.androiddaisyreader.model;

import org.apache.commons.text.StringEscapeUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NccSpecification {
	private static final Pattern CHARSET = Pattern.compile("(?:encoding|charset)\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)");
	private static final Pattern HEADING = Pattern.compile("h([1-6])");

	public static Daisy202Book readFromStream(InputStream contents) throws IOException {
		Daisy202Book book = new Daisy202Book();
		TagNode root = html(contents);
		for (TagNode meta : root.getElementsByName("meta", true)) {
			String name = String.valueOf(meta.getAttributeByName("name")).toLowerCase(Locale.ROOT);
			String content = meta.getAttributeByName("content");
			if (name.equals("dc:title")) book.title = content;
			else if (name.equals("ncc:totaltime")) book.totalTime = clock(content);
			else if (name.equals("dc:language")) book.language = content;
		}
		TagNode titleTag = root.findElementByName("title", true);
		if (book.title == null && titleTag != null) book.title = text(titleTag);
		Deque<Section> open = new ArrayDeque<Section>();
		addHeadings(root, book, open);
		return book;
	}

	private static void addHeadings(TagNode node, Daisy202Book book, Deque<Section> open) {
		for (TagNode child : node.getChildTags()) {
			Matcher heading = HEADING.matcher(child.getName().toLowerCase(Locale.ROOT));
			if (heading.matches()) {
				Daisy202Section section = new Daisy202Section();
				section.level = Integer.parseInt(heading.group(1));
				section.title = text(child);
				TagNode link = child.findElementByName("a", true);
				section.href = link == null ? null : link.getAttributeByName("href");
				while (!open.isEmpty() && open.peek().level >= section.level) open.pop();
				(open.isEmpty() ? book.children : open.peek().children).add(section);
				open.push(section);
			} else {
				addHeadings(child, book, open);
			}
		}
	}

	/** Parses an (X)HTML file, in the charset that it declares (UTF-8 if none). */
	static TagNode html(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
		Matcher declared = CHARSET.matcher(head);
		Charset charset = StandardCharsets.UTF_8;
		if (declared.find() && Charset.isSupported(declared.group(1))) charset = Charset.forName(declared.group(1));
		return new HtmlCleaner().clean(new ByteArrayInputStream(bytes), charset.name());
	}

	static String text(TagNode node) {
		return StringEscapeUtils.unescapeHtml4(node.getText().toString()).replaceAll("\\s+", " ").trim();
	}

	/** A SMIL clock value ("npt=12.5s", "1:02.5", "0:01:02", "250ms") in milliseconds, -1 if there is none. */
	static long millis(String value) {
		if (value == null) return -1;
		String v = value.trim().replace("npt=", "");
		try {
			if (v.endsWith("ms")) return Math.round(Double.parseDouble(v.substring(0, v.length() - 2)));
			if (v.endsWith("s")) return Math.round(Double.parseDouble(v.substring(0, v.length() - 1)) * 1000);
			if (v.endsWith("min")) return Math.round(Double.parseDouble(v.substring(0, v.length() - 3)) * 60000);
			if (v.endsWith("h")) return Math.round(Double.parseDouble(v.substring(0, v.length() - 1)) * 3600000);
			double total = 0;
			for (String field : v.split(":")) total = total * 60 + Double.parseDouble(field);
			return Math.round(total * 1000);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A clock value as h:mm:ss(.mmm), the form the NCC and SMIL heads mostly use. */
	static String clock(String value) {
		long ms = millis(value);
		if (ms < 0) return value;
		String clock = String.format(Locale.ROOT, "%d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60);
		return ms % 1000 == 0 ? clock : clock + String.format(Locale.ROOT, ".%03d", ms % 1000);
	}
}

/* Replacement for the DAISY reader library's model: a heading of the book with the SMIL file it points at, read on demand. */
package org.androiddaisyreader.model;

import java.io.IOException;

public class Daisy202Section extends Section {
	private BookContext context;
	private Smil smil;

	public Part[] getParts() {
		Smil full = getSmil();
		return full == null ? new Part[0] : full.parts.toArray(new Part[0]);
	}

	/** The SMIL file's name, without the fragment. */
	public String getSmilFilename() {
		return href == null ? null : href.split("#")[0];
	}

	/** The whole SMIL file, or null when it can't be read. */
	public Smil getSmil() {
		if (smil == null) smil = read(false);
		return smil;
	}

	/** The SMIL file's head only (its times and title), or null when it can't be read. */
	public Smil getSmilLight() {
		return smil != null ? smil : read(true);
	}

	@Override
	public String getTitle() {
		if (title == null) {
			Smil head = getSmilLight();
			if (head != null) title = head.title;
		}
		return title;
	}

	private Smil read(boolean light) {
		try {
			return Smil.read(context, getSmilFilename(), light);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static class Builder {
		private final Daisy202Section section = new Daisy202Section();

		public Builder setHref(String href) {
			section.href = href;
			return this;
		}

		public Builder setContext(BookContext context) {
			section.context = context;
			return this;
		}

		public Builder setTitle(String title) {
			section.title = title;
			return this;
		}

		public Daisy202Section build() {
			return section;
		}
	}
}

/*
 * Holds a link's URL with a display label and a label to be read aloud, and each label falls back
 * to the URL when it is empty. Every constructor goes through the three-argument one, so setUrl's
 * unescaping always applies. equals and hashCode use the stored fields rather than the fallbacks.
 */
package com.garleza.utilities;

public class GarlezaURL {
	protected String url = "";
	protected String label = "";
	protected String readLabel = "";
	
	public GarlezaURL (String _url, String _label, String _readLabel) {
		setUrl(_url);
		setLabel(_label);
		setReadLabel(_readLabel);
	}
	
	public GarlezaURL () {
		this("", "", "");
	}
	
	/**
	 * The url is stored as both labels.
	 */
	public GarlezaURL (String _url) {
		this (_url,_url,_url);
	}
	
	public GarlezaURL (String _url, String _label) {
		this (_url,_label,_label);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// The escaped "&amp;" is turned back into "&", so "a?x=1&amp;y=2" is stored as
		// "a?x=1&y=2". A null url stays null.
		this.url = (url != null) ? url.replace("&amp;", "&") : url;
	}

	public String getLabel() {
		// The test is on the stored label, so a null label set through setLabel would throw here.
		return (label.equals("")) ? url : label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getReadLabel() {
		return (readLabel.equals("")) ? url : readLabel;
	}

	public void setReadLabel(String readLabel) {
		this.readLabel = readLabel;
	}
	
	@Override
	public boolean equals(Object that) {
		boolean eq = false;
		if (that != null) {
			if (that == this) {
				eq = true;
			} else if(that instanceof GarlezaURL) {
				GarlezaURL other = (GarlezaURL)(that);
				// Stored fields are compared, so new GarlezaURL("a") and new GarlezaURL("a", "")
				// are not equal, although both getLabel calls return "a".
				eq = (label.equals(other.label) && readLabel.equals (other.readLabel) && url.equals(other.url));
			}
		}
		return eq;
	}
	
	@Override
	public int hashCode() {
		return HashCode.computeHashCode(label, readLabel, url);
	}
	
	@Override
	public String toString() {
		return Debug.createMessage ("GarlezaURL:", label, "|url=", url);
	}
}

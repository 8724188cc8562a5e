/*
 * Immutable description of one OPF manifest entry: id, href, properties, media overlay id and a
 * coarse media category. MediaType.getMediaType maps the raw media-type attribute to that
 * category. equals and hashCode use all five fields.
 */
package com.garleza.epub3reader.model;

public class OpfManifestItem {
	
	public enum MediaType{
		XHTML_XML,
		SMIL_XML,
		AUDIO,
		TEXT_CSS,
		IMAGE,
		FONT,
		OTHER;
		
		
		/**
		 * The match ignores case, and the first test that matches wins. Null or empty input gives
		 * OTHER. Example: "Audio/MPEG" gives AUDIO, "application/font-woff" gives FONT, and
		 * "application/x-font-ttf" gives OTHER because it lacks the "application/font" prefix.
		 */
		public static MediaType getMediaType(String value){
			if(value != null && value.length() > 0)
				return "application/xhtml+xml".equals(value.toLowerCase()) ? XHTML_XML: 
						"application/smil+xml".equals(value.toLowerCase()) ? SMIL_XML:
						"text/css".equals(value.toLowerCase()) ? TEXT_CSS: 
						value.toLowerCase().startsWith("audio") ? AUDIO:
						value.toLowerCase().startsWith("image") ? IMAGE:
						value.toLowerCase().startsWith("application/font") ? FONT : OTHER;
			return OTHER;
		}
	}
	
	private final String id;

	private final String href; 
	private final MediaType mediaType;
	private final String properties;
	private final String mediaOverlay;

	
	public OpfManifestItem(String id, String href,
			String properties, MediaType mediaType, String mediaOverlay) {
		this.id = id;
		this.href = href;
		this.properties = properties;
		this.mediaType = mediaType;
		this.mediaOverlay = mediaOverlay;
	}

	
	public String getHref() {
		return href;
	}

	public String getMediaOverlayId() {
		return mediaOverlay;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public String getProperties() {
		return properties;
	}

	/**
	 * An empty overlay id counts as no overlay, the same as null.
	 */
	public boolean hasMediaOverlay() {
		return (mediaOverlay != null && mediaOverlay.length() > 0);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((href == null) ? 0 : href.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((mediaOverlay == null) ? 0 : mediaOverlay.hashCode());
		result = prime * result
				+ ((mediaType == null) ? 0 : mediaType.hashCode());
		result = prime * result
				+ ((properties != null) ? properties.hashCode() : 0);
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OpfManifestItem other = (OpfManifestItem) obj;
		if (href == null) {
			if (other.href != null)
				return false;
		} else if (!href.equals(other.href))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (mediaOverlay == null) {
			if (other.mediaOverlay != null)
				return false;
		} else if (!mediaOverlay.equals(other.mediaOverlay))
			return false;
		if (mediaType != other.mediaType)
			return false;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		return true;
	}

	
}

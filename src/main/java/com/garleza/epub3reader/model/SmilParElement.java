package com.garleza.epub3reader.model;

import com.garleza.epub3reader.model.externeClass.Audio;
import com.garleza.epub3reader.util.ToolUtil;

import java.util.Arrays;

/**
 * A SMIL par: at most two children (audio and text) and the Audio segment built from the audio
 * child.
 */
public class SmilParElement {
	private int nbElement;
	private String parId;
	private final XmlElement[] audioTextElements; // audio and text elements, in the order they were added
	private Audio audioSegment;
	
	private SmilParElement() {
		nbElement = 0;
		audioTextElements = new XmlElement[2];
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SmilParElement other = (SmilParElement) obj;
		if (audioSegment == null) {
			if (other.audioSegment != null)
				return false;
		} else if (!audioSegment.equals(other.audioSegment))
			return false;
		if (!Arrays.equals(audioTextElements, other.audioTextElements))
			return false;
		if (nbElement != other.nbElement)
			return false;
		if (parId == null) {
			if (other.parId != null)
				return false;
		} else if (!parId.equals(other.parId))
			return false;
		return true;
	}

	/**
	 * @return l'element audio de cet element par
	 */
	public XmlElement getAudioElement() {return getElement("audio");}

	/**
	 * 
	 * @return Un objet Audio correspondant à la partie audio de cet élément par.
	 */
	public Audio getAudioSegment() {
		return audioSegment;
	}

	/**
	 * @return une int correpondant a la duree du segment audio en millisecondes. Sa valeur
	 * 	est 0 si le segment audio n'est pas encore connu.
	 */
	public int getDurationInMillic() {
		// Clip end minus clip begin, floored at 0. Begin 1500 and end 4200 give 2700.
		return audioSegment != null ? Math.max(0, audioSegment.getClipEnd() - audioSegment.getClipBegin()): 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((audioSegment == null) ? 0 : audioSegment.hashCode());
		result = prime * result + Arrays.hashCode(audioTextElements);
		result = prime * result + nbElement;
		result = prime * result + ((parId != null) ? parId.hashCode() : 0);
		return result;
	}

	/**
	 * Returns the first added element with this name, or null when no added element has it.
	 */
	private XmlElement getElement(String textOrAudio) {
		for (int i = 0; i < nbElement; i++)
			if (textOrAudio.equals(audioTextElements[i].getName()))
				return audioTextElements[i];
		return null;
	}
	
	public static class Builder {
		private final SmilParElement parelement;
		
		public Builder() {
			parelement = new SmilParElement();
		}
		
		public Builder addElement(XmlElement element) {
			// Elements beyond the second are ignored.
			if (parelement.nbElement < 2) {
				parelement.audioTextElements[parelement.nbElement] = element;
				parelement.nbElement++;
			}
			
			return this;
		}
		
		/**
		 * Builds the Audio segment from the audio element added, if any (a par may hold text
		 * alone, and its segment stays null). Its clipBegin and clipEnd are converted to
		 * milliseconds here.
		 */
		public SmilParElement build() {
			XmlElement audioElement = parelement.getAudioElement();
			if (audioElement != null)
				parelement.audioSegment = new Audio(audioElement.getAttribute("id"),  audioElement.getAttribute("src"),
				        str2Millisec(audioElement.getAttribute("clipBegin")), str2Millisec(audioElement.getAttribute("clipEnd")));
			
			return parelement;
		}
		
		public Builder setParId(String id) {
			parelement.parId = id;
			
			return this;
		}


		private int str2Millisec(String clip)
		{
		    return (int)ToolUtil.Str2Millisec(clip);
		}
	}
}

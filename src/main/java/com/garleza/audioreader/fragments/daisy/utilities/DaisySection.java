/*
 * Turns the parts of a Daisy section into one reading unit. The snippet text of every part is
 * joined into originalText, and the inherited fillArrayPages is then called; getText looks up each
 * page number in pages as a start/end index pair. In audio mode the section reports only its
 * title, as both text and size, and switchMode toggles that mode later. Only the Daisy202Section
 * constructor keeps a Smil; the Part constructor leaves it null.
 */
package com.garleza.audioreader.fragments.daisy.utilities;

import android.util.Log;
import android.util.Pair;

import com.garleza.audioreader.fragments.common.objects.AbstractSection;

import org.androiddaisyreader.model.Daisy202Section;
import org.androiddaisyreader.model.Part;
import org.androiddaisyreader.model.Smil;
import org.androiddaisyreader.model.Snippet;

public class DaisySection extends AbstractSection{
	private Part[] parts;
	private Smil smil; 
	private boolean isAudio;
	private String title;
	
	public DaisySection(){
		isAudio = false;
		smil = null;
		this.originalText = "";
		this.nbPage = 1;
	}

	public DaisySection(Daisy202Section section, boolean withAudio){
		parts = section.getParts();
		this.nbPage = 1;
		isAudio = withAudio;
		title = section.getTitle();
		// A missing or empty title falls back to the SMIL file name, so audio mode still has a
		// label to return.
		if(title==null || title.equals(""))
			title = section.getSmilFilename();
		this.originalText = this.getText(parts).toString();
		fillArrayPages();
		setSmil(section.getSmil());
		Log.e("DaisySection", "pageSize=" + pages.size());
	}
	
	public DaisySection(Part part){
		parts = new Part[1];
		parts[0] = part;
		this.originalText = this.getText(parts).toString();
		this.nbPage = 1;
		fillArrayPages();
		Log.e("Daisy", "pageSize=" + pages.size());
	}
	
	@Override
	public long getSize(){
		if(isAudio) 
			return title.length();
		return this.originalText.length();
	}
	
	@Override
	public String getText(int nbPage){
		String result="";
		if(isAudio)
			result = title;
		else{
			// A page is used only if its pair exists and lies inside originalText; otherwise the
			// whole text is returned. For example, the pair (0, 50) on a 120-character text gives
			// characters 0 to 49.
			Pair<Integer, Integer> pageIndex = pages.get(nbPage);
			if(pageIndex!=null && pageIndex.first >=0 && pageIndex.second <= originalText.length())
				result = originalText.substring(pageIndex.first,
						pageIndex.second);
			else
				result = originalText;
		}
		return result;
	}
	
	public void switchMode(boolean isAudio){
		this.isAudio = isAudio;
	}
	
	public Part[] getParts(){
		return parts;
	}
	
	/**
	 * Joins each part's snippets with single spaces and ends each part with a newline. For
	 * example, parts holding "a","b" and "c" give "a b\nc\n". An empty array gives an empty
	 * builder.
	 */
	private StringBuilder getText(Part[] parts) {
	    StringBuilder result = new StringBuilder();
	    for (Part part : parts) {
	        for (int i = 0; i < part.getSnippets().size(); i++) {
	            if (i > 0) {
	                result.append(" ");
	            }
	            result.append(((Snippet) part.getSnippets().get(i)).getText());
	        }
	        result.append("\n");
	    }
	    return result;
	}

	public Smil getSmil() {
		return smil;
	}

	public void setSmil(Smil smil) {
		this.smil = smil;
	}

}

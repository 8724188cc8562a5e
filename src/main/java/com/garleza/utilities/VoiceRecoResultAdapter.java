/*
 * Shows voice-recognition candidates as list rows and builds a spoken label for each one. getView
 * shows the raw candidate text. getItem adds a spelling hint that getDifference builds by
 * comparing the candidate with a neighbouring candidate. A row whose position is at or past
 * getRealCount gets empty text and has its item states removed.
 */
package com.garleza.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.display.screen.list.FragmentScreenListVoiceRecoChoice;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class VoiceRecoResultAdapter extends ListAbstractAdapter {
	
	ArrayList<String> results;
	
	public VoiceRecoResultAdapter(Context context, int itemLayout, ArrayList<String> results) {
		super(context, itemLayout, true);
		this.results = results;
	}
	
    @Override
    public String getItem(int position) {
    	// Returns an empty string when there are no results or the position is out of range.
    	// Otherwise it returns the candidate, a space, then the hint. The hint may be empty, which
    	// leaves a trailing space.
    	return results != null && position < getRealCount() ? results.get(position) + " " + getDifference(position) : "";
    }
    
    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
    	View view = currentView;
		ViewHolder holder;
		
		if (view == null) {
			view = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList)view.findViewById(R.id.listScreenItem);
			holder.content.setTextSize(TextSizeWrapper.getTextSize());
			holder.textSize = TextSizeWrapper.getTextSize();
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
			// The holder records the text size in use when the row was inflated. If the global
			// size has changed since, a fresh row is inflated rather than reused, so the new size
			// takes effect.
			if (holder.textSize != TextSizeWrapper.getTextSize()) {
				view = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList)view.findViewById(R.id.listScreenItem);
				holder.content.setTextSize(TextSizeWrapper.getTextSize());
				holder.textSize = TextSizeWrapper.getTextSize();
				view.setTag(holder);
			}
		}
        
		// getRealCount is zero when results is null, so results.get is only reached on a non-null
		// list.
		if (position < getRealCount()) {
			// Set text on item
	        String word = results.get(position);
	        holder.content.setText(word);
		} else {
				holder.content.setText("");
		}
        
		if (position < getRealCount()) {
			setStatesOnItem(holder.content);
		} else {
			removeStatesOnItem(holder.content);
		}
        
        return view;
	}
    
	@Override
	public int getRealCount() {
		return results != null ? results.size() : 0;
	}
	
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}
	
	/**
	 * Unlike getItem, this returns the bare candidate with no spelling hint.
	 */
	public String getResult(int position) {
		return position < getRealCount() ? results.get(position) : "";
	}
	
	/**
	 * Compares a candidate with the next one, or with the previous one for the last candidate. It
	 * needs at least two results. For example, "la mer" against "la mère" leaves [mer] and [mère]
	 * once the shared "la" is removed. That is one word on each side, so the result is ". "
	 * followed by the exploded spelling of "mer".
	 */
	private String getDifference(int position) {
		String toReturn = "";
		if (results != null && results.size() > 1) {
			String currentString = results.get(position);
			String referenceString;
			if (position == results.size() - 1) {
				referenceString = results.get(Math.max(0, position - 1));
			} else {
				referenceString = results.get(Math.min(position + 1, results.size() - 1));
			}
			ArrayList<String> currentList = split(currentString);
			ArrayList<String> referenceList = split(referenceString);
			// On supprime de la chaine courante tous les mots qu'elle a en partage avec la chaine de référence
			for (int i = currentList.size() - 1 ; i >= 0 ; i--) {
				if (referenceList.contains(currentList.get(i))) {
					String commonWord = currentList.remove(i);
					referenceList.remove(commonWord);
				}
			}
			// Si on est indécis entre deux mots seulement, on propose un spelling de l'alternative
			if (currentList.size() == 1 && referenceList.size() == 1) {
				toReturn = ". " + FragmentScreenListVoiceRecoChoice.getExplosedString(mContext, currentList.get(0), true);
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns null for null input. Otherwise it returns the tokens between the characters . ? ! ,
	 * newline and space, with those delimiters dropped.
	 */
	private ArrayList<String> split(String str) {
		ArrayList<String> list = null;
		if (str == null) {
			list = null;
		} else {
			list = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(str, ".?!,\n ");
			while (tokenizer.hasMoreTokens()) {
				list.add(tokenizer.nextToken());
			}
		}
		return list;
	}

}

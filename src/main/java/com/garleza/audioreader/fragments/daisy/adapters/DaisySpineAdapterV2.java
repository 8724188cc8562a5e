/*
 * Lists the sections of a DAISY book as SpineStruct entries for the spine adapter. The constructor
 * first measures the depth of the navigation tree, then walks it once. The walk numbers every
 * navigable in the same pre-order that the bookmark adapter uses to find titles.
 */
package com.garleza.audioreader.fragments.daisy.adapters;

import android.content.Context;
import android.util.Log;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.SpineAdapter;
import com.garleza.audioreader.fragments.epub.utilities.HTMLParser;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;

import java.util.List;

import org.androiddaisyreader.model.Daisy202Book;
import org.androiddaisyreader.model.Navigable;
import org.androiddaisyreader.model.Section;

public class DaisySpineAdapterV2 extends SpineAdapter {
	
	private int counter = 0;
	private Daisy202Book book;

	public DaisySpineAdapterV2(Context context, int layoutId, Daisy202Book book) {
		super(context, layoutId);
		this.book = book;
		initDepth();
		initList();
		Log.e("DaisyAdapter", "nbreOfElement="+spineReferences.size());
	}
	

	@Override
	public void initList() {
		// Resetting the counter and clearing the list lets initList rebuild from scratch without
		// duplicate entries.
		counter = 0;
		spineReferences.clear();
		addSpineReference(book.getChildren(), localDepth);
		setContent(spineReferences);
	}

	public void initDepth() {
		depth = calculateDepth();
		// For any depth above 0 this equals depth - 1: a tree three levels deep gives 2, so
		// top-level sections get 2, the deepest get 0, and every level is listed.
		localDepth = depth > 0 ? (depth - 1) % depth : 0;
	}

	private int calculateDepth() {
		return calculateDepth(book.getChildren(), 0);
	}

	
	/**
	 * Each level adds one: a flat book returns 1, a book with one nested level returns 2, and an
	 * empty book returns 0.
	 */
	private int calculateDepth(List<? extends Navigable> navigables, int currentDepth) {
		int maxChildDepth = 0;
		for (Navigable nav : navigables) {
			int childDepth = calculateDepth(nav.getChildren(), 1);
			if (childDepth > maxChildDepth) {
				maxChildDepth = childDepth;
			}
		}
		return currentDepth + maxChildDepth;
	}



	private void addSpineReference(List<? extends Navigable> navigables, int depth) {
		if (navigables != null) {
			for (int i = 0; i < navigables.size(); i++) {
				Navigable nav = navigables.get(i);
				if (depth >= 0 && nav instanceof Section) {
					Section sec = (Section) nav;
					String title = sec.getTitle();
					if(title == null || HTMLParser.isWhiteSpace(title))
						title = mContext.getResources()
						.getStringArray(R.array.garleza_audioreader_string_no_title)[0];
					// The stored index counts every navigable, not only sections, and the stored
					// depth is what remains, so top-level entries carry the largest value.
					spineReferences.add(new SpineStruct(counter, title, depth));
				}
				counter++;
				addSpineReference(nav.getChildren(), depth - 1);
			}
		}
	}
}

/*
 * Flattens the book's table of contents into the SpineStruct list shown by the chapter screen.
 * initDepth sets how many levels to include, and initList rebuilds the list from the top-level
 * entries down to that limit. The constructor calls them in that order because initList reads
 * localDepth. Each SpineStruct pairs the entry's spine index and title with the depth left when it
 * was added.
 */
package com.garleza.audioreader.fragments.epub.adapters;

import android.content.Context;
import android.util.Log;

import com.garleza.audioreader.fragments.common.adapters.SpineAdapter;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

public class EpubSpineAdapterV2 extends SpineAdapter {
	
	private Book currentBook;
	
	public EpubSpineAdapterV2(Context context, int viewResourceId, Book currentBook) {
		super(context, viewResourceId);
		this.currentBook = currentBook;
		initDepth();
		initList();
	}
	
	public void initDepth(){
		if(currentBook != null){
			depth = currentBook.getTableOfContents().calculateDepth();
			// For depth 3, (3-1)%3 is 2, so all three levels are listed; for depth 1 only the top
			// level is. A depth of 0 also gives 0, which avoids a modulo by zero.
			localDepth = depth > 0 ? (depth-1)%depth : 0;
		}
	}
	
	@Override
	public void initList(){
		Log.d("EPUB","depth="+depth+" localDepth="+localDepth);
		if(currentBook != null){
			// Clearing first means a later call rebuilds the list instead of appending duplicates.
			spineReferences.clear();
			addTocReferences(currentBook.getTableOfContents().getTocReferences(),localDepth);
			setContent(spineReferences);
			for(SpineStruct spine : spineReferences){
				Log.e("EPUB","spineReference: index="+spine.getSpineIndex()+" title="+spine.getTitle());
			}
		}
	}

	// Flattens the table of contents, going down while the remaining depth is not negative
	private void addTocReferences(List<TOCReference> children, int depth){
		if(children != null && depth >= 0){
			for(int i=0;i<children.size();i++){
				TOCReference ref = children.get(i);
				Log.e("EPUB","spine="+currentBook.getSpine()+" refTitle="+ref.getTitle());				
				// The stored depth counts down from localDepth, so top-level entries carry the
				// highest value and the deepest included ones carry 0.
				spineReferences.add(new SpineStruct(currentBook.getSpine().getResourceIndex(ref.getResource()), ref.getTitle(), depth));
				addTocReferences(ref.getChildren(),depth-1);
			}
		}	
	}
}

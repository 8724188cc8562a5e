/*
 * Builds the label for each bookmark row. The label is the bookmark's page number in one of two
 * format strings, one for display and one for speech. When a table-of-contents entry is found
 * whose resource has the bookmark's spine index, its title is appended. A list whose first
 * bookmark has id -1 stands for "no bookmarks" and yields the "no mark" string.
 */
package com.garleza.audioreader.fragments.epub.adapters;

import android.content.Context;
import android.util.Log;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.BookmarkAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

public class EpubBookmarkAdapterV2 extends BookmarkAdapter{

	private Book currentBook = null;
	
	public EpubBookmarkAdapterV2(Context context, int viewResourceId, Book currentBook, BookInfo infos) {
		super(context, viewResourceId, infos);
		this.currentBook = currentBook;
	}

	// Depth-first search of the table of contents for the entry pointing to the given spine index
	private String searchTitle(List<TOCReference> children, int id){
		// A null child list ends that branch of the search.
		if(children != null){
			for(int i=0;i<children.size();i++){
				TOCReference ref = children.get(i);
				Log.d("EPUB","id="+currentBook.getSpine().getResourceIndex(ref.getResource())+
				" title="+ref.getTitle()+" searchedId="+id);
				// Each entry is tested before its children, so the first match in pre-order wins,
				// even if a deeper entry shares the spine index.
				if(currentBook.getSpine().getResourceIndex(ref.getResource()) == id){
					return ref.getTitle();
				}else{
					String str = searchTitle(ref.getChildren(),id);
					if(str != null){
						return str;
					}
				}
			}
		}	
		// Returns null when no entry matches; the caller then leaves the title off.
		return null;
	}

	@Override
	public String getTitle(int position, boolean bDisplay) {
		// Positions past the real entries have no label.
		if(position >= getRealCount()){
			return null;
		}else{
			if(getRealCount() != 0 && bookmarks.get(0).getId() != -1){
				BookmarkV2 mark = bookmarks.get(position);
				String title = searchTitle(currentBook.getTableOfContents().getTocReferences(),mark.getIndexSpine());
				// For a bookmark on page 12 whose spine index matches an entry titled "Chapter 2",
				// the result is the formatted page text followed by ",Chapter 2"; without a match
				// only the page text is returned.
				return bDisplay ? mContext.getString(R.string.garleza_audioreader_string_bookmark_light_displayed, mark.getNumPage()) + ((title != null)?","+title:"") :
					mContext.getString(R.string.garleza_audioreader_string_bookmark_light_read, mark.getNumPage()) + 
						((title != null)?(","+title):"");
			}else{
				return mContext.getString(R.string.garleza_audioreader_has_no_mark);
			}
		}
	}
}

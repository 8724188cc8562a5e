package com.garleza.epub3reader.model.epub3;

import com.garleza.epub3reader.controller.BadFormatedException;
import com.garleza.epub3reader.model.BookOpfFile;
import com.garleza.epub3reader.model.BookSmilFile;
import com.garleza.epub3reader.model.BookTocSection;
import com.garleza.epub3reader.model.OpfManifestItem;
import com.garleza.epub3reader.model.OpfSpineItem;
import com.garleza.epub3reader.model.TableOfContents;
import com.garleza.epub3reader.model.epub3.parsers.Epub3BookResources;

import java.util.ArrayList;

public class Epub3Book {
	
	private BookOpfFile opf;
	private TableOfContents toc;
	private Epub3BookInfos bookinfos;           //info of the book: title, date, author ...
	private Epub3BookResources bookresources;
	
	private Epub3Book(){}

	/**
	 * 
	 * @return EpubBookInfos about the current book  
	 */
	public Epub3BookInfos getBookInfos() {
		return bookinfos;
	}

	/**
	 * 
	 * @return an epub3 resource object used to read elements inside the epub3 file
	 */
	public Epub3BookResources getBookResources() {
		return bookresources;
	}

	/**
	 * @return the opf file representation
	 */
	public BookOpfFile getOpf() {
		return opf;
	}

	/**	
	 * @param spineIndex the linear spine index
	 * @return the section title associated with the spine index
	 */
	
	public String getSectionTitleBySpineIndex(int spineIndex){
		int tocSize = toc.getSize();
		String title = null;		
		if (tocSize == opf.getSpineList().size()){
			title = toc.getSectionByIndex(spineIndex).getSectionTitle();	
		}
		else if (tocSize < opf.getSpineList().size()) {
			String sectionHref = this.opf.getManifestItemHrefBySpineIndex(spineIndex);
			if (sectionHref != null && sectionHref.length() > 0) {
				for (int i=0;i<tocSize;i++) {
					BookTocSection tocSection = toc.getSectionByIndex(i);
					if (tocSection != null && sectionHref.equals(tocSection.getHref())) {
						title = tocSection.getSectionTitle();
						break;
					}
				}
			}
		}
		
		// if the title wasn't found in the toc, we look for it in the
		// text file and, if not found, we use the spine index.
	  if (title == null || title.isEmpty()) {
	  	String sectionHref = this.opf.getManifestItemHrefBySpineIndex(spineIndex);
	    try {
	    	title = this.bookresources.getTitleInResourceFile(sectionHref);
	      if ( title == null || title.isEmpty())
	      	title = String.valueOf(spineIndex+1);
	    }
	    catch(BadFormatedException e) {
      	title = String.valueOf(spineIndex+1);
	    }
	  }
	  
	  // if still empty (should never happen...), we use a generic title
	  if (title == null || title.isEmpty())
	   	title = "no title";

		return title;
	}
	
	/**
	 * Get the BookSmilFile Object associated with this spineIndex, or null if 
	 * one of the following append:
	 * -the section don't have an smil file associated (no media overlay)
	 * -the smil file coudn't be reach in the media overlay id
	 * 
	 * @param spineIndex the linear spine index of the section we are looking for
	 * @return the BookSmilFile Object associated with this spineIndex, or null if the smil
	 * file couldn't be found
	 */
	public BookSmilFile getSmilFileBySpineIndex(int spineIndex)
	{
		BookSmilFile file = null;
		
		OpfManifestItem sectionElement =
				getOpf().getManifestItemBySpineIndex(spineIndex);
		
		if(sectionElement.hasMediaOverlay()){
			OpfManifestItem mediaOverlayElement = 
					getOpf().getManifestItem(sectionElement.getMediaOverlayId());
			if(mediaOverlayElement != null){
				file = getBookResources().getBookSmilObject(mediaOverlayElement.getHref());
			}
		}
		return file; 
	}
	
	public ArrayList<OpfSpineItem> getSpine()
	{
		return opf.getSpineList();
	}
	
	/**
	 * 
	 * @param spineIndex the position of
	 * the section in the spine
	 * @return	the text associated with the section given as parameter
	 */
	public String getTextBySpineIndex(int spineIndex)
	{
		String fileText = null;
		if(opf.isTableOfContensSection(spineIndex)){
			TableOfContents toc = getBookResources().getBookToc(opf);
			if( toc != null)
				fileText = toc.toString();
		}
		else{
			OpfManifestItem item = getOpf().getManifestItemBySpineIndex(spineIndex);
			if(item.getMediaType() == OpfManifestItem.MediaType.XHTML_XML)
			{
				String textFileHref = item.getHref();
				if(textFileHref != null && textFileHref.length() > 0)
				{
					fileText = getBookResources().getXhtmlTextWithUltimateParser(textFileHref);
					//Some document have a text section without any word (only fragment html)
					if(fileText != null && fileText.trim().isEmpty())
						fileText = null;
				}
			}
		}
		return fileText;
	}

	
	public TableOfContents getToc() {
		return toc;
	}
	
	
	public static class Builder
	{
		private final Epub3Book book;
		
		/**
		 * 
		 * create a new builder with an empty book
		 */
		public Builder()
		{
			book = new Epub3Book();
		}
		
		/**
		 * 
		 * @return an Epub3 book instance
		 */
		public Epub3Book build()
		{
			return book;
		}
		
		/**
		 * assign a Book infos to the book object 
		 * @param bookInfos the infos of the book
		 */
		public void setBookInfos(Epub3BookInfos bookInfos)
		{
			book.bookinfos = bookInfos;
		}
		
		/**
		 * add an epub3bookresources to the book
		 * @param res the resources of the book
		 * @return this builder
		 */
		public Builder setBookResources(Epub3BookResources res)
		{
			book.bookresources = res;
			return this;
		}
		
		/**
		 * add an opf file to the book
		 * @param opffile the opf file of the book
		 * @return this builder
		 */
		public Builder setOpfFile(BookOpfFile opffile)
		{
			book.opf = opffile;
			return this;
		}
		
		/**
		 * add a toc to the book 
		 * @param toc the table of contents of the book
		 * @return this builder
		 */
		public Builder setToc(TableOfContents toc)
		{
			book.toc = toc;
			return this;
		}

		
	}
}

/*
 * Displays a plain-text book and reads it aloud, treating the whole text as one spine. The page
 * count is worked out from the extractor's text: a page closes at a line break once 1024
 * characters have passed. The count is stored for spine 0 and the current page is clamped to it.
 * The back menu gets a listener that can change the reader's move mode, add a bookmark and fetch
 * the location string. Bookmark titles are built from the first words of the current paragraph.
 */
package com.garleza.audioreader.fragments.txt;

import android.util.Log;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.BetterTTSTextBook;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.txt.utilities.TextExtractor;
import com.garleza.audioreader.fragments.txt.utilities.TextSectionV2;
import com.garleza.utilities.dynamic.Paragraph;
import com.garleza.utilities.dynamic.Sentence;
import com.garleza.utilities.dynamic.Text;
import com.garleza.utilities.dynamic.Word;

public class FragmentDisplayTxtV2 extends BetterTTSTextBook {

	private TextExtractor extractor;
	/**
	 * This is how many leading words of a paragraph's first sentence make up a bookmark title. It
	 * is static and not final, so changing it affects every instance.
	 */
	public static int NB_WORDS_PICKED = 3;
	
	/**
	 * This constructor leaves the extractor unset, and the methods that read the text rely on it
	 * being set by one of the other constructors.
	 */
	public FragmentDisplayTxtV2()
	{
	}
	
	public FragmentDisplayTxtV2(TextExtractor extractor, BookInfo infos, BookmarkV2 bookmark)
	{
		super(R.array.garleza_audioreader_daisy_display_title, infos, bookmark);
		
		this.extractor = extractor;
	}
	
	public FragmentDisplayTxtV2(TextExtractor extractor, BookInfo infos)
	{
		super(R.array.garleza_audioreader_daisy_display_title, infos);
		this.extractor = extractor;
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume clears an action that is still registered.
		if (mActionRegistered != null)
		   setActionRegister(null);
	}
	
	
	@Override
	public int getRealNumberPage()
	{
		String str = extractor.getOriginalText().toString();
		
		// Number page: a page ends at the first line break after 1024 characters
		int nbPage=0;
		int cpt=0;
		boolean isEndOfParagraph=false;
		// A newline at index 1100 of a 1500-character text gives cpt 1100, which is at least 1024,
		// so it closes page 1. The last character always adds a final page, giving 2. A text with
		// no newline is always one page. An empty text gives 0 pages.
		for (int i=0;i<str.length();i++)
		{
			if (i==str.length()-1)
			{
				nbPage++;
				break;
			}
				
			// Only '\n' counts as a break; a lone '\r' does not.
			if ("\n".indexOf(str.charAt(i))!=-1)
				isEndOfParagraph=true;
			
			if (cpt>=1024 && isEndOfParagraph)	
			{ 
				nbPage++;
				cpt=0;
			}
			else
			{
				// The flag is reset on every character that does not close a page, so it only ever
				// reflects the current character.
				isEndOfParagraph=false;
				cpt++;
			}
		}
		
		
		mapNumPage.put(0, nbPage);
			
		Log.e("EPUB","getRealNumberPage index[0] page="+nbPage+" countPage="+nbPage);
		
		// When the text is empty, nbPage is 0 and currentIndexPage becomes -1.
		if (currentIndexPage>=nbPage)
			currentIndexPage=nbPage-1;
		
		return nbPage;
	}
	
	
	@Override
	public void loadSections(int indexSpine)
	{		
		// The spine index is ignored: the section always holds the full text, encoded with the
		// platform default charset.
		section = new TextSectionV2(extractor.getOriginalText().toString().getBytes());
	}

	@Override
	public void actionLocation()
	{
		String text = getLocationString();
		// In forced-TTS mode the location is spoken through an audio task; otherwise it is shown
		// as a toast.
		if (ttsForced)
		{
			setRestoreFlag();
			launchAudioTask(52, text, true, true, ttsForced);
		}
		else
			makeToast(text, null);
	}

	@Override
	public String getBookLanguage() {
		return null;
	}
	

	public String getLocationString() {
		// getPage is zero-based, hence the +1. Page index 4 of 12 reads "<page> 5 <of> 12" with
		// the localized words.
		return parent.getResources().getString(R.string.garleza_audioreader_string_page) +
				 " "+
				 (getPage(currentIndexSpine,currentIndexPage)+1)+" "+parent.getResources().getString(R.string.garleza_audioreader_speech_of)+" "+totalNbPages;
	}
	
		
	public int getMaxSpineIndex()
	{
		return 0;	// One spine for the Txt document
	}

	public boolean activateUtterance()
	{
		return true;
	}

	public MOVE_MODE getStandardMode()
	{
		return TextBook.MOVE_MODE.ONE_PAGE;
	}
	
	@Override
	public void launchMenu() {
		  // The listener writes moveMode and calls back into this fragment, so choices made in the
		  // back menu take effect on this reader.
		  launchContextualMenuScreen(new FragmentTxtBackMenuV2(extractor,
				  					infos,
				  					new ContextualActionListener(){

										@Override
										public void changeMode(MOVE_MODE mode) {
											moveMode=mode;
										}

										@Override
										public void addBookmark() {
											FragmentDisplayTxtV2.this.addBookmark(BOOKMARK_TYPE.ADD);
										}

										@Override
										public String getLocation() {
											return FragmentDisplayTxtV2.this.getLocationString();
										}
				  						
				  					}
				  					
				  					,mTimeoutManager,moveMode));
		  
		  
	}
	
	
	public String getBookmarkTitle()
	{
		Text text = parent.getGarlezaDynamicWrapper().getParsedText();
		
		// The paragraph position is clamped into the range 0 to size-1 of the parsed paragraphs.
		int pos = Math.min(getParagraphPosition(), text.getParagraphs().size()-1);
		pos = Math.max(0, pos);
		
		Paragraph par=text.getParagraphs().get(pos);
		String str="";

		// Compute bookmark title string
		if (par != null && par.getSentences().size()!=0)
		{
			Sentence sentence = par.getSentences().get(0);
			// Takes at most NB_WORDS_PICKED words. "Once upon a time" gives "Once upon a", and a
			// two-word sentence gives both words.
			for (int i=0;i<NB_WORDS_PICKED && i<sentence.getWords().size();i++)
			{
				str=str+sentence.getWords().get(i).getOriginalText()+" ";
			}
		}
		
		// The trim drops the trailing space. The title is empty when the paragraph has no
		// sentences.
		return str.trim();
	}
	
	public boolean isAudioEnabled()
	{
		return false;
	}

	
	public void actionTimeout()
	{
		// On timeout, speech is stopped only if the speech engine is currently speaking.
		if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())
			parent.getGarlezaT2SWrapper().stop();
	}
}

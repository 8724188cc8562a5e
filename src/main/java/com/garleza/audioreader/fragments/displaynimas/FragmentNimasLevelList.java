/*
 * Lists the headings at one level of a NIMAS book and lets the user start reading at one of them
 * or switch to another level. onCreate parses the book file twice, once for the maximum depth and
 * once for the flat element list. It then builds the list: a header entry with index -1, then one
 * entry for each element whose name matches the level pattern, titled by the text of the element
 * after it. Choosing the header replaces this screen with a list one level shallower, wrapping
 * from level 1 to the deepest level; choosing a heading opens FragmentDisplayNimas in level mode.
 */
package com.garleza.audioreader.fragments.displaynimas;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.displaynimas.adapters.NimasLevelListAdapter;
import com.garleza.audioreader.fragments.displaynimas.sharedpreferences.OperationSharedPref;
import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;
import com.garleza.audioreader.fragments.displaynimas.utilities.NimasElements;
import com.garleza.audioreader.fragments.displaynimas.utilities.NimasLevels;
import com.garleza.audioreader.fragments.displaynimas.utilities.GarlezaNimasParser;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentNimasLevelList extends FragmentScreenListDynamic
{

	/**
	 * Flat list of parsed elements; initList reads element i as a heading and element i+1 as its
	 * title.
	 */
	private ArrayList<NimasElements> nimasElements;
	private ArrayList<NimasLevels> nimasLevels = new ArrayList<NimasLevels>();
	private BookInfo book;
	private int currentLevel;
	/**
	 * Set by initMaxlevel; only used as the wrap target when the header is chosen at level 1.
	 */
	private int maxLevel;

	// shared Preferences
	OperationSharedPref sharedPref = new OperationSharedPref();

	public FragmentNimasLevelList()
	{
		super();
		nimasElements = new ArrayList<NimasElements>();
	}

	public FragmentNimasLevelList(NimasLevelListAdapter adapter,int title, BookInfo book, int currentLevel) {
		super(adapter, title);
		nimasElements = new ArrayList<NimasElements>();
		this.book = book;
		this.currentLevel = currentLevel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Initialize the object for shared Preferences
		sharedPref.initPref(parent);
		// maxLevel and nimasElements must be loaded before initList uses the elements and before a
		// header choice wraps to maxLevel.
		initMaxlevel();
		initAllNimasElements();
		initList();

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View viewClicked,
			int indexView, long idView) {

		// Touch is handled only outside blind mode and only for indexes below getRealCount(); in
		// blind mode the YES key does the same work.
		if(!parent.isBlindMode) {
			if ((indexView >= 0) && (indexView < getRealCount())) {
				vibrate();

				setIndexCursor(indexView);
				if (nimasLevels.get(indexView).getIndex() == -1) {

					parent.finishCurrentFragment();

					// Header entry: level 3 goes to level 2, and level 1 wraps to maxLevel, e.g.
					// to 4 in a book of depth 4.
					int levelToGo = currentLevel;
					if (currentLevel > 1)
						--levelToGo;
					else
						levelToGo = maxLevel;
					NimasLevelListAdapter adapter = 
							new NimasLevelListAdapter(parent, R.layout.garleza_audioreader_content_list_item);

					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentNimasLevelList(
									adapter, R.array.garleza_audioreader_level_list_title,
									book, levelToGo), 
									true);

				} else {

					sharedPref.setPageMode(false);
					// The Marks carries currentLevel and the heading's level index in the slots
					// FragmentNimasFrontMenu.launch_play fills with position and total. Page mode
					// is turned off so the display runs by level.
					Marks mark = new Marks(0, book.getId(), 0, "", "", currentLevel,
						nimasLevels.get(indexView).getIndex());
					cleanFragment();
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentDisplayNimas("", mark, book),
							true);
				}
			}
		}
	}
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

		// The inherited handling runs first; then YES acts on the entry under the cursor just as a
		// touch would.
		super.handleKeyEvent(event);


		if (event == FragmentKeyboard.KeyboardEventEnum.YES) {

			if (nimasLevels.get(getIndexCursor()).getIndex() == -1) {

				parent.finishCurrentFragment();

				int levelToGo = currentLevel;
				if (currentLevel > 1)
					--levelToGo;
				else
					levelToGo = maxLevel;
				NimasLevelListAdapter adapter = 
						new NimasLevelListAdapter(parent, R.layout.garleza_audioreader_content_list_item);

				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentNimasLevelList(
								adapter, R.array.garleza_audioreader_level_list_title,
								book, levelToGo), 
								true);

			} else {

				sharedPref.setPageMode(false);
				Marks mark = new Marks(0, book.getId(), 0, "", "", currentLevel,
					nimasLevels.get(getIndexCursor()).getIndex());
				cleanFragment();
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentDisplayNimas("", mark, book),
						true);




			}
		} 

		

	}
	
    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
    {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

	@Override
	public NimasLevelListAdapter getAdapter() {
		return (NimasLevelListAdapter) mAdapter;
	}

	public void initList() {
		initList("");
	}


	protected void initList(String filter) {
		// The header is added again first, so index 0 is always the level-change entry and the
		// list is never empty.
		nimasLevels.clear();

		nimasLevels.add(
				new NimasLevels(-1, -1, 
						parent.getResources().getString(R.string.garleza_audioreader_ch_level)+" "+currentLevel));

		String matcher= getMatcherByLevel(currentLevel);
		for (int i=0; i<nimasElements.size(); ++i) {
			if(nimasElements.get(i).getElement().matches(matcher))
			{
				// A match that is the last element has no following title element and is left out.
				if(i<nimasElements.size()-1)
				{

					if(nimasElements.get(i+1).getTextValue() != null)
					{ 
						nimasLevels.add(
								new NimasLevels(nimasElements.get(i).getLevelIndex(), currentLevel, 
										nimasElements.get(i+1).getTextValue()));
					}
					else
					{
						// A null title falls back to the first no_title string.
						nimasLevels.add(
								new NimasLevels(nimasElements.get(i).getLevelIndex(), currentLevel, 
										parent.getResources().getStringArray(R.array.garleza_audioreader_string_no_title)[0]));
					}

				}

			}

		}

		getAdapter().setContent(nimasLevels);

	}

	private void cleanFragment()
	{
		// Only when the target fragment is a FragmentNimasBackMenu is finishCurrentFragment
		// called, with 3, before the display screen is launched.
		if(getTargetFragment() instanceof FragmentNimasBackMenu)
			parent.finishCurrentFragment(3);
	}
	
	/**
	 * maxLevel stays 0 on a parse or read error.
	 */
	private void initMaxlevel(){

		GarlezaNimasParser nimasParser  = new GarlezaNimasParser(book.getUrl()); 
		try {
			this.maxLevel=nimasParser.getMaxDepth();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private void initAllNimasElements(){
		nimasElements.clear();
		GarlezaNimasParser parser = new GarlezaNimasParser(book.getUrl());
		try {
			// On a parse or read error nimasElements keeps the list cleared above, so only the
			// header shows.
			nimasElements=parser.getAllElements();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds a regex with one character class of the digits 1 to level: "level[]" gets digit i
	 * inserted at index 5+i, just before the closing bracket. Level 3 gives level[1], then
	 * level[12], then level[123], which matches the element names level1, level2 and level3.
	 */
	private String getMatcherByLevel(int level){
		StringBuilder builder = new StringBuilder();
		builder.append("level[]");
		for(int i=1; i<=level; i++)
		{
			builder.insert(5+i, i);
		}
		return builder.toString();
	}

}

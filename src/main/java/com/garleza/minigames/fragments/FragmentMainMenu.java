/*
 * Top-level menu that lists the mini-games from one enum and opens the chosen game's own main
 * menu. Each list item's id is its string resource id. The click handler maps the id back to the
 * enum constant before choosing which menu to launch.
 */
package com.garleza.minigames.fragments;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.fragments.Fragment421MainMenu;
import com.garleza.minigames.memory.fragments.FragmentMemoryGameMainMenu;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;
import com.garleza.ui.list.items.VisibleStateBuilder;

import java.util.ArrayList;

public class FragmentMainMenu extends FragmentListMenuAbstract {

    public FragmentMainMenu() {
	super();
    }

    public FragmentMainMenu(Context context) {
	super(context, R.array.garleza_minigames_main_menu_title_array, MenuMiniGamesListItems.buildListItems());
    }
    
    /**
     * Each constant's string resource serves as both the label and the list item id. Adding a
     * constant also needs a case in onListItemClicked.
     */
    private static enum MenuMiniGamesListItems {
    	Dice421(R.string.garleza_minigames_421_menu_title),
    	MemoryGame(R.string.garleza_minigames_memory_menu_title);
    	
    	protected int resId;
    	protected VisibleStateBuilder visibleStateBuilder;
    	
    	private MenuMiniGamesListItems(int resId) {
    		this(resId, null);
    	}
    	
    	private MenuMiniGamesListItems(int resId, VisibleStateBuilder visibleStateBuilder) {
    		this.resId = resId;
    		this.visibleStateBuilder = visibleStateBuilder;
    	}
    	    	
    	public ListItem buildListItem() {
    		// No constant passes a VisibleStateBuilder, so each item gets null for it.
    		return new ListItem(this.resId, new LabelBuilderStringResource(this.resId), this.visibleStateBuilder);
    	}
    	
    	public static ListItems buildListItems() {
    		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    		
    		for(MenuMiniGamesListItems listItem: values()) {
    			listItems.add(listItem.buildListItem());
    		}
    		
    		return new ListItems(listItems.toArray(new ListItem[listItems.size()]));
    	}
    	
    	/**
    	 * Finds a constant by comparing resource ids. It returns null for a null item or an
    	 * unknown id.
    	 */
    	public static MenuMiniGamesListItems getFromListItem(ListItem listItem) {
    		if(listItem != null) {
	    		for(MenuMiniGamesListItems item: values()) {
	    			if(item.resId == listItem.getId()) {
	    				return item;
	    			}
	    		}
    		}
    		
    		return null;
    	}
	}

	@Override
	public void onListItemClicked(ListItem listItem) {
		MenuMiniGamesListItems mainMenuListItem = MenuMiniGamesListItems.getFromListItem(listItem);
		
		// Clicks on items that match no constant are ignored.
		if(mainMenuListItem != null) {
			switch(mainMenuListItem) {
			case Dice421:
				launchGameMainMenu(new Fragment421MainMenu(this.parent));
				
				break;
			case MemoryGame:
				launchGameMainMenu(new FragmentMemoryGameMainMenu(this.parent));
				
				break;
			}
		}
	}

	protected void launchGameMainMenu(FragmentScreen aMainMenu) {
		// Launches with false, while the high-scores screens pass true.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, aMainMenu, false);
	}
}

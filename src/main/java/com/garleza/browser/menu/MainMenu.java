/*
 * Builds one shared main menu of five fixed entries plus a trailing parameters entry;
 * updateMainMenu inserts or drops reload, search-in-page and tab-history items depending on
 * whether a page is loaded and whether any tab exists.
 */
package com.garleza.browser.menu;

import com.garleza.browser.R;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class MainMenu extends Menu {

   public static final MainMenu MAIN_MENU = new MainMenu();

   private final MenuItem menuItemReload = new MenuItem(R.string.garlezaMainMenuReload);
   private final MenuItem menuItemSearchInPage;
   private final MenuItem menuItemTabHistory;

   private MainMenu() {
      super(R.string.garlezaBrowserNameTitle);

      addMenuItem(new MenuItem(R.string.garlezaMainMenuSearchByKeyWord));
      addMenuItem(new MenuItem(R.string.garlezaMainMenuShowTabs));
      addMenuItem(new MenuItem(R.string.garlezaMainMenuBoomarks));
      addMenuItem(new MenuItem(R.string.garlezaMainMenuSearchByURL));
      addMenuItem(new MenuItem(R.string.garlezaMainMenuDownloads));

      menuItemSearchInPage = new MenuItem(R.string.garlezaMainMenuSearchInPage);
      menuItemTabHistory = new MenuItem(R.string.garlezaMainMenuTabHistory);

      addMenuItem(new MenuItem(R.string.garlezaMainMenuParameters));
   }

   /**
    * Starts each call by removing the optional items so their positions are recomputed from the
    * fixed entries alone.
    */
   public void updateMainMenu(boolean hasCurrentURL, boolean atLeastOneTab) {
      //Removing things
      removeMenuItem(menuItemReload);
      removeMenuItem(menuItemSearchInPage);
      removeMenuItem(menuItemTabHistory);

      // With a URL, reload at index 0 shifts the six fixed entries to indexes 1 through 6, so
      // inserting at 6 puts search-in-page just before parameters.
      if (hasCurrentURL) {
         //reload
         insertMenuItem(menuItemReload, 0);

         //search in page
         insertMenuItem(menuItemSearchInPage, 6);
      }

      // Given reload and search in page, index 7 is again just before parameters; without them it
      // is index 5.
      if (atLeastOneTab) {
         //Add the Tab history item
         insertMenuItem(menuItemTabHistory, hasCurrentURL ? 7 : 5);
      }
   }
}

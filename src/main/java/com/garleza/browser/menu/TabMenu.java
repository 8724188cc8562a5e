/*
 * Builds one shared tab menu with close-tab and add-to-bookmarks items; updateTabMenu remembers a
 * tab and fills both item texts with the name of that tab's selected page.
 */
package com.garleza.browser.menu;

import android.content.Context;
import android.content.res.Resources;

import com.garleza.browser.R;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class TabMenu extends Menu {

   public static final TabMenu TAB_MENU = new TabMenu();

   private final MenuItem menuItemDeleteTab = new MenuItem(R.string.garlezaTabMenuCloseTab);
   private final MenuItem menuItemAddTabToFavorite = new MenuItem(R.string.garlezaTabMenuAddToBookmarks);

   /**
    * Null until the first updateTabMenu call, then holds the tab most recently passed in.
    */
   private TabInformation tabInformation;

   private TabMenu() {
      super(R.string.garlezaMainMenuShowTabs);

      addMenuItem(menuItemDeleteTab);
      addMenuItem(menuItemAddTabToFavorite);
   }

   public TabInformation getTabInformation() {
      return tabInformation;
   }

   /**
    * @param tabInformation must not be <code>null</code>
    */
   public void updateTabMenu(TabInformation tabInformation, final Context context) {
      if (tabInformation == null) {
         throw new NullPointerException("tabInformation musn't be null !");
      }
      // Stored before the page check, so a tab with no selected page is still kept here when the
      // call throws IllegalArgumentException.
      this.tabInformation = tabInformation;

      final PageInformation pageInformation = this.tabInformation.getSelectedPage();
      if (pageInformation == null) {
         //The tab has no page
         throw new IllegalArgumentException("Given  tab musn't be  empty");
      }

      final Resources resources = context.getResources();
      // Both templates take this one name as their argument, so the two items always describe the
      // same page.
      final String name = pageInformation.getDisplayText();
      String text;

      text = resources.getString(R.string.garlezaTabMenuCloseTab, name);
      menuItemDeleteTab.setDiplay(text);
      menuItemDeleteTab.setRead(text);

      text = resources.getString(R.string.garlezaTabMenuAddToBookmarks, name);
      menuItemAddTabToFavorite.setDiplay(text);
      menuItemAddTabToFavorite.setRead(text);
   }
}

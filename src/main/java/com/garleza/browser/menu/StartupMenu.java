/*
 * Builds one shared startup-page menu of four fixed choices, and setup appends a fifth item naming
 * the current page whenever one is given.
 */
package com.garleza.browser.menu;

import android.content.Context;
import android.content.res.Resources;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaConstants;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class StartupMenu extends Menu implements GarlezaConstants {

   public static final StartupMenu STARTUP_MENU = new StartupMenu();

   /**
    * Reused across setup calls; it is removed and re-added rather than recreated.
    */
   private MenuItem itemCurrentPage;

   private StartupMenu() {
      super(R.string.garlezaParametersMenuStartupPage);

      itemCurrentPage = new MenuItem(R.string.garlezaChooseStartupMenuSetCurrent2);


      addMenuItem(new MenuItem(R.string.garlezaChooseStartupMenuSearchClaria));
      addMenuItem(new MenuItem(R.string.garlezaChooseStartupMenuSerachGoogle));
      addMenuItem(new MenuItem(R.string.garlezaChooseStartupMenuTypeAddress2));
      addMenuItem(new MenuItem(R.string.garlezaChooseStartupMenuBookmarks2));

   }

   /**
    * context is only read when currentPage is non-null, so a null page needs no context and leaves
    * only the four fixed choices.
    */
   public void setup(Context context, String currentPage) {
      //Remove the current page item
      removeMenuItem(itemCurrentPage);
      //Add the new current page item
      if (currentPage != null) {
         final Resources resources = context.getResources();
         //Replacing current page by real name
         if ("{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}".equals(currentPage)) {
            // Marker values become the same localized names the fixed choices show, so the current
            // page item reads like one of them.
            currentPage = resources.getString(R.string.garlezaChooseStartupMenuSearchClaria);
         } else if ("{<$-SPECIAL_NAME_WEB_SEARCH_GOOGLE_HOME_PAGE-$>}".equals(currentPage)) {
            currentPage = resources.getString(R.string.garlezaChooseStartupMenuSerachGoogle);
         }
         final String text = resources.getString(R.string.garlezaChooseStartupMenuSetCurrent2, currentPage);
         itemCurrentPage.setDiplay(text);
         itemCurrentPage.setRead(text);
         addMenuItem(itemCurrentPage);
      }
   }
}

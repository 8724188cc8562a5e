/*
 * Builds one shared menu, created without a title argument, that offers a hide-all entry followed
 * by a cancel-all entry for downloads.
 */
package com.garleza.browser.menu;

import com.garleza.browser.R;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class DownloadsMenu extends Menu {

   public static final DownloadsMenu DOWNLOADS_MENU = new DownloadsMenu();



   private DownloadsMenu() {
      addMenuItem(new MenuItem(R.string.garlezaBrowserDownloadMenuHideAll));
      addMenuItem(new MenuItem(R.string.garlezaBrowserDownloadMenuCancelAll));
   }

}

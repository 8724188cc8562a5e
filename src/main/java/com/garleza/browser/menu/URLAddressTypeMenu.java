/*
 * Builds one shared menu titled with the type-address text, offering a new-address entry first and
 * a current-address entry second.
 */
package com.garleza.browser.menu;

import com.garleza.browser.R;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class URLAddressTypeMenu extends Menu {

   public static final URLAddressTypeMenu URL_ADDRESS_TYPE_MENU = new URLAddressTypeMenu();

   private URLAddressTypeMenu() {
      super(R.string.garlezaChooseStartupMenuTypeAddress2);


      addMenuItem(new MenuItem(R.string.garlezaChooseStartupMenuTypeAddressNew));
      addMenuItem(new MenuItem(R.string.garlezaChooseStartupMenuTypeAddressCurrent));
   }

}

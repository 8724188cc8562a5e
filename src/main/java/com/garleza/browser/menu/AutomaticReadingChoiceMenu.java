/*
 * Builds one shared, titled two-choice menu for the read-at-start setting, listing the enable
 * status entry first and the disable status entry second.
 */
package com.garleza.browser.menu;

import com.garleza.browser.R;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class AutomaticReadingChoiceMenu extends Menu {

   public static final AutomaticReadingChoiceMenu AUTOMATIC_READING_CHOICE_MENU = new AutomaticReadingChoiceMenu();



   private AutomaticReadingChoiceMenu() {
      super(R.string.garlezaParametersMenuReadAtStart);

      addMenuItem(new MenuItem(R.string.garlezaStatusEnable));
      addMenuItem(new MenuItem(R.string.garlezaStatusDisable));
   }

}

/*
 * Builds one shared two-choice menu, titled with the element vocal type text, whose entries are
 * the prefix option first and the suffix option second.
 */
package com.garleza.browser.menu;

import com.garleza.browser.R;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class SayTypePrefixSufixChoiceMenu extends Menu {

   public static final SayTypePrefixSufixChoiceMenu SAY_TYPE_PREFIX_SUFIX_CHOICE_MENU = new SayTypePrefixSufixChoiceMenu();

   private SayTypePrefixSufixChoiceMenu() {
      super(R.string.garlezaElementVocalType);

      addMenuItem(new MenuItem(R.string.garlezaElementTypePrefix));
      addMenuItem(new MenuItem(R.string.garlezaElementTypeSufix));
   }

}

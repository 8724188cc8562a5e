/*
 * Builds one shared parameters menu: setup rewrites the texts of four permanent items from the
 * current settings and ends the menu with either a help item or a color-mode item, reusing the
 * same instances on each call.
 */
package com.garleza.browser.menu;

import android.content.Context;
import android.content.res.Resources;

import com.garleza.browser.R;
import com.garleza.downloadmanager.GarlezaDownloadWifiRule;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class ParametersMenu extends Menu {

   public static final ParametersMenu PARAMETERS_MENU = new ParametersMenu();

   private final MenuItem startupPageItem;
   private final MenuItem readAtStartItem;
   private final MenuItem wifiRuleMenu;
   private final MenuItem prefixType;
   private final MenuItem help;
   private final MenuItem changeColors;

   private ParametersMenu() {
      super(R.string.garlezaMainMenuParameters);

      startupPageItem = new MenuItem(R.string.garlezaParametersMenuStartupPage);
      readAtStartItem = new MenuItem(R.string.garlezaParametersMenuReadAtStart);
      // Starts with the WIFI_ALWAYS rule's text; setup replaces both its display and read text
      // with the given rule's.
      wifiRuleMenu = new MenuItem(GarlezaDownloadWifiRule.WIFI_ALWAYS.getResourceText());
      prefixType = new MenuItem(R.string.garlezaElementVocalType);
      help = new MenuItem(R.string.garlezaParametersMenuHelp);
      changeColors = new MenuItem(R.string.garlezaBrowserShowColoredVersion);

      addMenuItem(startupPageItem);
      addMenuItem(readAtStartItem);
      addMenuItem(wifiRuleMenu);
      addMenuItem(prefixType);
   }

   public void setup(Context context, String startupPage,
         boolean readAtStart,
         GarlezaDownloadWifiRule garlezaDownloadWifiRule,
         boolean prefixType,
         boolean vox,
         boolean showPageWithUserSettings) {
      if (startupPage == null) {
         throw new NullPointerException("startupPage musn't be null !");
      }
      final Resources resources = context.getResources();

      //Changing the start page item
      if ("{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}".equals(startupPage)) {
         // Only the two special marker values are swapped for localized search page names; any
         // other value, such as a typed address, goes into the startup page text unchanged.
         startupPage = resources.getString(R.string.garlezaChooseStartupMenuSearchClaria);
      } else if ("{<$-SPECIAL_NAME_WEB_SEARCH_GOOGLE_HOME_PAGE-$>}".equals(startupPage)) {
         startupPage = resources.getString(R.string.garlezaChooseStartupMenuSerachGoogle);
      }
      String text = resources.getString(R.string.garlezaParametersMenuStartupPage, startupPage);
      startupPageItem.setDiplay(text);
      startupPageItem.setRead(text);

      //Setting  reading at start setting
      int status = R.string.garlezaStatusDisable;
      if (readAtStart) {
         status = R.string.garlezaStatusEnable;
      }

      // The enable or disable word is looked up first and passed as the format argument, so with
      // readAtStart true the item reads the read-at-start template filled with the enable text.
      text = resources.getString(R.string.garlezaParametersMenuReadAtStart, resources.getString(status));
      readAtStartItem.setDiplay(text);
      readAtStartItem.setRead(text);

      //Setting wifi rule
      wifiRuleMenu.setDisplay(garlezaDownloadWifiRule.getResourceText());
      // garlezaDownloadWifiRule is dereferenced without a check, so it must not be null.
      wifiRuleMenu.setRead(garlezaDownloadWifiRule.getResourceText());

      //Setting prefix  item
      int reference;
      // The prefixType parameter shadows the field of the same name, which is why the item is
      // reached through this below.
      if (prefixType) {
         reference = R.string.garlezaElementTypePrefix;
      } else {
         reference = R.string.garlezaElementTypeSufix;
      }
      text = resources.getString(R.string.garlezaElementVocalType, resources.getString(reference));
      this.prefixType.setDiplay(text);
      this.prefixType.setRead(text);

      //Hidding / showing help button
      removeMenuItem(help);
      //Hidding / showing change colors button
      removeMenuItem(changeColors);

      // Both were removed above, so each call adds back just one of them after the four permanent
      // items: help when vox is true, otherwise changeColors.
      if (vox) {
         addMenuItem(help);
      } else {
         //Change the title of  the button
         if (showPageWithUserSettings) {
            // A true showPageWithUserSettings labels the button with the colored-version text,
            // false with the normal-version text.
            changeColors.setDisplay(R.string.garlezaBrowserShowColoredVersion);
         } else {
            changeColors.setDisplay(R.string.garlezaBrowserShowNormalVersion);
         }
         addMenuItem(changeColors);
      }
   }
}

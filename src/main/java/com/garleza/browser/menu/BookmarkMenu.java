package com.garleza.browser.menu;

import android.content.Context;

import com.garleza.browser.R;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

/**
 * Bookmark menu with four fixed sort items. The initialize methods can put add and/or remove items
 * in front of them.
 */
public class BookmarkMenu extends Menu {

   public static final BookmarkMenu BOOKMARK_MENU = new BookmarkMenu();


   private final MenuItem menuItemAdd = new MenuItem(R.string.garlezaBookmarkMenuAdd);
   private final MenuItem menuItemRemove = new MenuItem(R.string.garlezaBookmarkMenuRemove);

   private BookmarkMenu() {
      super(R.string.garlezaMainMenuBoomarks);


      addMenuItem(new MenuItem(R.string.garlezaBookmarkMenuSortAlphabetic));
      addMenuItem(new MenuItem(R.string.garlezaBookmarkMenuSortAlphabeticReversed));
      addMenuItem(new MenuItem(R.string.garlezaBookmarkMenuSortNewFirst));
      addMenuItem(new MenuItem(R.string.garlezaBookmarkMenuSortOldFirst));
   }

   /**
    * Initialize the menu to add / remove page into bookmarks.
    *
    * @param context    The context of the application
    * @param addText    The text to add an address to the bookmark
    * @param removeText The text to remove an address from the bookmark.
    */
   private void initialize(Context context, String addText, String removeText) {
      //Removing old items
      removeMenuItem(menuItemAdd);
      // Both reusable items are taken out on every call. An item whose text is null this time then
      // stays absent instead of keeping an old label.
      removeMenuItem(menuItemRemove);

      // Remove goes in at index 0 first, then add also at index 0. With both present, add comes
      // first and remove second, ahead of the sort items.
      if (removeText != null) {
         // The text is formatted into the same resource used for the item's initial label. Display
         // and read text are set to the same string.
         final String text = context.getString(R.string.garlezaBookmarkMenuRemove, removeText);

         menuItemRemove.setDiplay(text);
         menuItemRemove.setRead(text);
         insertMenuItem(menuItemRemove, 0);
      }

      if (addText != null) {
         final String text = context.getString(R.string.garlezaBookmarkMenuAdd, addText);

         menuItemAdd.setDiplay(text);
         menuItemAdd.setRead(text);
         insertMenuItem(menuItemAdd, 0);
      }
   }

   /**
    * Initialize the menu to add / remove page into bookmarks.
    *
    * @param context The context of the application
    * @param addText    The text to add an address to the bookmark
    * @param removeText The text to remove an address from the bookmark
    */
   public void initializeAddAndRemove(Context context, String addText, String removeText) {
      // initialize treats null as "leave this item out", so the public entry points reject null
      // for any item they promise to show.
      if (addText == null) {
         throw new NullPointerException("addText musn't be null !");
      }
      if (removeText == null) {
         throw new NullPointerException("removeText musn't be null !");
      }
      initialize(context, addText, removeText);
   }

   /**
    * Initialize the menu to add page into bookmarks. Remove menu is disable.
    *
    * @param context The context of the application
    * @param addText    The text to add an address to the bookmark
    */
   public void initializeAddOnly(Context context, String addText) {
      if (addText == null) {
         throw new NullPointerException("addText musn't be null !");
      }
      initialize(context, addText, null);
   }

   /**
    * Initialize the menu to remove page from bookmarks. Add menu is disable.
    *
    * @param context The context of the application
    * @param removeText The text to remove an address from the bookmark
    */
   public void initializeRemoveOnly(Context context, String removeText) {
      if (removeText == null) {
         throw new NullPointerException("removeText musn't be null !");
      }
      initialize(context, null, removeText);
   }
}

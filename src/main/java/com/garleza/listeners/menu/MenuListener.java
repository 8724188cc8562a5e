package com.garleza.listeners.menu;

import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

/**
 * Listener for Menu
 */
public interface MenuListener {

    /**
     * Called when a user has add a new item to the menu
     * @param menu (current menu that the user is editing)
     * @param menuItem (new menuItem garleza.menuItem that has been added)
     * @param index (index of the menuItem)
     */
    public void itemAdded(Menu menu, MenuItem menuItem, int index);

    /**
     * Called when a user has changed the item of the menu
     * @param menu (current menu that the user is editing)
     * @param menuItem (new menuItem garleza.menuItem that has been changed)
     * @param index (index of the menuItem changed)
     */
    public void itemChanged(Menu menu, MenuItem menuItem, int index);

    /**
     * Called when a user has remove an item of the menu
     * @param menu (current menu that the user is editing)
     * @param menuItem (new menuItem garleza.menuItem that has been removed)
     * @param index (index of the menuItem removed)
     */
    public void itemRemoved(Menu menu, MenuItem menuItem, int index);

    /**
     * Called when the use has chosen a new title for the menu
     * @param menu (the current menu that the user is editing)
     */
    public void titleChanged(Menu menu);
}

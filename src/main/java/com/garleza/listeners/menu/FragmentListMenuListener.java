package com.garleza.listeners.menu;

import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

/**
 * Listener for FragmentListMenu
 */
public interface FragmentListMenuListener {

    /**
     * Called when a menuItem needs to be returned to parent.
     * @param menu (FragmentListMenu current menu we were in)
     * @param menuItem (MenuItem selected)
     */
    public void menuItemSelected(FragmentListMenu menu, MenuItem menuItem);

    /**
     * Called when user wants to go up in the menu.
     * @param menu (FragmentListMenu current menu we were in)
     */
    public void backButtonIsPressed(FragmentListMenu menu);
}

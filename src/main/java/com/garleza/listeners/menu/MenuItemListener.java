package com.garleza.listeners.menu;

import com.garleza.ui.menus.MenuItem;

/**
 * Listener for MenuItem
 */
public interface MenuItemListener {
    /**
     * Called when user has changed the showability of this menuItem.
     * @param menuItem
     */
    public void menuItemDisplayChanged(MenuItem menuItem);

    /**
     * Called when user has changed the readability of this menuItem.
     * @param menuItem
     */
    public void menuItemReadChanged(MenuItem menuItem);
}

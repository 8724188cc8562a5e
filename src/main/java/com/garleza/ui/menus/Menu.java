/*
 * Holds an ordered list of menu items, a title and a return index, and tells registered menu
 * listeners about additions, removals, item changes and title changes. Each mutation updates the
 * item list first, then fires an event that is handed to the shared ThreadManager once per
 * listener, with the listener, item and index packed in an ItemInformation. Items receive the
 * internal item listener when added or inserted and lose it when removed, so text changes inside
 * an item come back as item-changed events carrying the item's current position. The listener list
 * is guarded by its own lock, while the item list has no synchronization.
 */
package com.garleza.ui.menus;

import android.content.Context;

import com.garleza.listeners.menu.MenuItemListener;
import com.garleza.listeners.menu.MenuListener;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Menu
        implements Iterable<MenuItem> {

    /**
     * The menu itself never reads this value; callers store and fetch it through the accessors,
     * and it starts at 0.
     */
    private int returnIndex;
    private final List<MenuItem> menuItems;
    private final List<MenuListener> menuListeners;
    /**
     * One shared instance is attached to every held item, so removal can detach exactly what was
     * attached.
     */
    private final InternalMenuItemListener internalMenuItemListener;

    /**
     * Task objects are built once and reused for every event; per-event data travels in the
     * ItemInformation passed alongside each call.
     */
    private final TaskFireItemAdded taskFireItemAdded;
    private final TaskFireItemChanged taskFireItemChanged;
    private final TaskFireItemRemoved taskFireItemRemoved;
    private final TaskFireTitleChanged taskFireTitleChanged;

    /**
     * A value of 0 or below means no resource title, which getTitle treats as an empty title
     * unless a text title has been set.
     */
    private int resourceTitle;
    private String title;

    /**
     * Untitled menu: with resource id 0, getTitle returns an empty string until setTitle supplies
     * a text.
     */
    public Menu() {
        this(0);
    }

    public Menu(int resourceTitle) {
        this.resourceTitle = resourceTitle;
        this.menuItems = new ArrayList<>();
        this.menuListeners = new ArrayList<>();
        this.taskFireItemAdded = new TaskFireItemAdded();
        this.taskFireItemChanged = new TaskFireItemChanged();
        this.taskFireItemRemoved = new TaskFireItemRemoved();
        this.taskFireTitleChanged = new TaskFireTitleChanged();
        this.internalMenuItemListener = new InternalMenuItemListener();
        returnIndex = 0;
    }

    /**
     * Looks up the item's position at the moment of the change; if the item is no longer in the
     * list, indexOf yields -1 and listeners receive that -1.
     */
    void fireItemChanged(MenuItem menuItem) {
        int index = menuItems.indexOf(menuItem);
        fireItemChanged(menuItem, index);
    }

    /**
     * The listener lock is held while each listener's task is handed off, so registering or
     * unregistering waits until this event has been dispatched to the current set.
     */
    protected void fireItemAdded(MenuItem menuItem, int index) {
        synchronized (menuListeners) {
            for (MenuListener menuListener : menuListeners) {
                ThreadManager.THREAD_MANAGER.doThread(this.taskFireItemAdded, new ItemInformation(menuListener, menuItem, index));
            }
        }
    }

    protected void fireItemChanged(MenuItem menuItem, int index) {
        synchronized (menuListeners) {
            for (MenuListener menuListener : menuListeners) {
                ThreadManager.THREAD_MANAGER.doThread(this.taskFireItemChanged, new ItemInformation(menuListener, menuItem, index));
            }
        }
    }

    protected void fireItemRemoved(MenuItem menuItem, int index) {
        synchronized (menuListeners) {
            for (MenuListener menuListener : menuListeners) {
                ThreadManager.THREAD_MANAGER.doThread(this.taskFireItemRemoved, new ItemInformation(menuListener, menuItem, index));
            }
        }
    }

    /**
     * Title events carry no item and index 0; listeners get the new title by calling getTitle on
     * the menu.
     */
    protected void fireTitleChanged() {
        synchronized (menuListeners) {
            for (MenuListener menuListener : menuListeners) {
                ThreadManager.THREAD_MANAGER.doThread(this.taskFireTitleChanged, new ItemInformation(menuListener, null, 0));
            }
        }
    }

    /**
     * The index is read before the add, so it is the new item's position: a menu with 3 items
     * reports the new one at index 3. The internal listener is attached before the event fires.
     */
    public void addMenuItem(MenuItem menuItem) {
        if (menuItem == null) {
            throw new NullPointerException("menuItem musn't be null !");
        }
        int index = menuItems.size();
        menuItem.registerMenuItemListener(this.internalMenuItemListener);
        menuItems.add(menuItem);
        fireItemAdded(menuItem, index);
    }

    /**
     * Valid indexes are 0 to size - 1; anything else is rejected with the current size in the
     * message.
     */
    public MenuItem getMenuItem(int index) {
        int size = menuItems.size();
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException(index + " is outside the menu size " + size);
        }
        return menuItems.get(index);
    }

    /**
     * Out-of-range positions are clamped into 0..size rather than rejected: with 4 items, -2
     * becomes 0 and 10 becomes 4. The returned value is the position actually used, the same one
     * sent to listeners.
     */
    public int insertMenuItem(MenuItem menuItem, int index) {
        if (menuItem == null) {
            throw new NullPointerException("menuItem musn't be null !");
        }
        index = Math.max(0, Math.min(menuItems.size(), index));
        menuItem.registerMenuItemListener(this.internalMenuItemListener);
        menuItems.add(index, menuItem);
        fireItemAdded(menuItem, index);
        return index;
    }

    @Override
    public Iterator<MenuItem> iterator() {
        // This is the backing list's own iterator, so removing through it bypasses listener
        // detachment and the removal event.
        return menuItems.iterator();
    }

    public int menuItemCount() {
        return menuItems.size();
    }

    /**
     * A listener already registered is not added again, so it gets at most one callback per event.
     */
    public void registerMenuListener(MenuListener menuListener) {
        if (menuListener == null) {
            throw new NullPointerException("menuListener musn't be null !");
        }
        synchronized (menuListeners) {
            if (!menuListeners.contains(menuListener)) {
                menuListeners.add(menuListener);
            }
        }
    }

    /**
     * Bounds are checked like getMenuItem; the index sent to listeners is the position the item
     * held before removal.
     */
    public void removeMenuItem(int index) {
        int size = menuItems.size();
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException(index + " is outside the menu size " + size);
        }
        MenuItem menuItem = menuItems.remove(index);
        menuItem.unregisterMenuItemListener(this.internalMenuItemListener);
        fireItemRemoved(menuItem, index);
    }

    /**
     * Finds the item with indexOf, which uses equals; an item not in the menu is ignored and no
     * event fires.
     */
    public void removeMenuItem(MenuItem menuItem) {
        int index = menuItems.indexOf(menuItem);
        if (index >= 0) {
            menuItems.remove(index);
            menuItem.unregisterMenuItemListener(this.internalMenuItemListener);
            fireItemRemoved(menuItem, index);
        }
    }

    /**
     * Unknown listeners are ignored, since List.remove just returns false.
     */
    public void unregisterMenuListener(MenuListener menuListener) {
        synchronized (menuListeners) {
            menuListeners.remove(menuListener);
        }
    }

    public int getReturnIndex() {
        return returnIndex;
    }

    public void setReturnIndex(int returnIndex) {
        this.returnIndex = returnIndex;
    }

    /**
     * Resolution order: a text title set through setTitle wins, then a positive resource id
     * resolved through the context, otherwise an empty string. The context is only used in the
     * resource case.
     */
    public String getTitle(Context context) {
        String toReturn;
        if (title != null) {
            toReturn = title;
        } else {
            if (resourceTitle > 0) {
                toReturn = context.getString(resourceTitle);
            } else {
                toReturn = "";
            }
        }
        return toReturn;
    }

    /**
     * Fires even when the title is unchanged; passing null makes getTitle fall back to the
     * resource title again.
     */
    public void setTitle(String title) {
        this.title = title;
        this.fireTitleChanged();
    }

    /**
     * Each of these tasks takes one ItemInformation and calls the matching MenuListener callback
     * with this menu as the source.
     */
    class TaskFireTitleChanged
            extends ThreadedSimpleTask<ItemInformation> {

        @Override
        protected void doSimpleAction(ItemInformation item) {
            item.menuListener.titleChanged(Menu.this);
        }
    }

    class TaskFireItemRemoved
            extends ThreadedSimpleTask<ItemInformation> {

        @Override
        protected void doSimpleAction(ItemInformation item) {
            item.menuListener.itemRemoved(Menu.this, item.menuItem, item.index);
        }
    }

    class TaskFireItemChanged
            extends ThreadedSimpleTask<ItemInformation> {

        @Override
        protected void doSimpleAction(ItemInformation item) {
            item.menuListener.itemChanged(Menu.this, item.menuItem, item.index);
        }
    }

    class TaskFireItemAdded
            extends ThreadedSimpleTask<ItemInformation> {

        @Override
        protected void doSimpleAction(ItemInformation item) {
            item.menuListener.itemAdded(Menu.this, item.menuItem, item.index);
        }

    }

    /**
     * Turns both display and read changes of an item into a single itemChanged event at the item's
     * current index.
     */
    class InternalMenuItemListener
            implements MenuItemListener {

        @Override
        public void menuItemDisplayChanged(MenuItem menuItem) {
            fireItemChanged(menuItem);
        }

        @Override
        public void menuItemReadChanged(MenuItem menuItem) {
            fireItemChanged(menuItem);
        }

    }

    /**
     * One event's target listener, item and index; a new bundle is created per listener per event,
     * so tasks never share mutable data.
     */
    static class ItemInformation {

        final MenuListener menuListener;
        final MenuItem menuItem;
        final int index;

        public ItemInformation(MenuListener menuListener, MenuItem menuItem, int index) {
            this.menuListener = menuListener;
            this.menuItem = menuItem;
            this.index = index;
        }

    }

}

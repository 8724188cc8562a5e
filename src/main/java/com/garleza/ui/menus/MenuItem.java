/*
 * Represents a menu entry with two texts, one shown and one read, each taken either from a literal
 * string or from an Android string resource id. While a literal text is set it takes precedence
 * over the resource id; setting a resource id clears the literal, and the restore methods clear it
 * as well. Each setter that actually changes a value notifies the registered item listeners,
 * handing one task per listener to the shared ThreadManager, which is how a containing Menu learns
 * to fire its own item-changed event. An arbitrary extra object can be attached and read back by
 * callers.
 */
package com.garleza.ui.menus;

import android.content.Context;

import com.garleza.listeners.menu.MenuItemListener;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {

    private final List<MenuItemListener> menuItemListeners;

    private final TaskFireMenuItemReadChanged taskFireMenuItemReadChanged;
    private final TaskFireMenuItemDisplayChanged taskFireMenuItemDisplayChanged;

    /**
     * Resource ids used only while the matching literal text is null; they stay at 0 when the item
     * was built from strings.
     */
    private int displayResource;
    private int readResource;

    private String displayText;
    private String readText;

    private Object additionalInformation;

    /**
     * Shared setup that every public constructor runs first, so the listener list and reusable
     * tasks exist before any event can fire.
     */
    private MenuItem() {
        this.menuItemListeners = new ArrayList<>();
        this.taskFireMenuItemReadChanged = new TaskFireMenuItemReadChanged();
        this.taskFireMenuItemDisplayChanged = new TaskFireMenuItemDisplayChanged();
    }

    public MenuItem(int bothString) {
        this(bothString, bothString);
    }

    /**
     * A read id of 0 means the same as the display id: MenuItem(5, 0) stores 5 for both. The
     * display id itself is not checked.
     */
    public MenuItem(int displayString, int readString) {
        this();
        if (readString == 0) {
            readString = displayString;
        }
        this.displayResource = displayString;
        this.readResource = readString;
    }

    public MenuItem(String bothString) {
        this(bothString, bothString);
    }

    /**
     * The display text is required; a null read text falls back to it. Resource ids stay 0, so
     * both obtain methods return the literals.
     */
    public MenuItem(String displayString, String readString) {
        this();
        if (displayString == null) {
            throw new NullPointerException("displayString musn't be null !");
        }
        if (readString == null) {
            readString = displayString;
        }
        this.displayText = displayString;
        this.readText = readString;
    }

    protected void fireMenuItemDisplayChanged() {
        synchronized (menuItemListeners) {
            for (MenuItemListener menuItemListener : menuItemListeners) {
                ThreadManager.THREAD_MANAGER.doThread(this.taskFireMenuItemDisplayChanged, menuItemListener);
            }
        }
    }

    protected void fireMenuItemReadChanged() {
        synchronized (menuItemListeners) {
            for (MenuItemListener menuItemListener : menuItemListeners) {
                ThreadManager.THREAD_MANAGER.doThread(this.taskFireMenuItemReadChanged, menuItemListener);
            }
        }
    }

    public int getDisplayResource() {
        return displayResource;
    }

    /**
     * Returns the literal display text when present, otherwise resolves the stored resource id
     * through the context's resources.
     */
    public String obtainDisplay(Context context) {
        String toReturn;
        if (displayText == null) {
            toReturn = context.getResources().getString(displayResource);
        } else {
            toReturn = displayText;
        }
        return toReturn;
    }

    public String obtainRead(Context context) {
        String toReturn;
        if (readText == null) {
            toReturn = context.getResources().getString(readResource);
        } else {
            toReturn = readText;
        }
        return toReturn;
    }

    /**
     * Null is rejected and a listener already registered is not added again, so it gets at most
     * one notification per change.
     */
    public void registerMenuItemListener(MenuItemListener menuItemListener) {
        if (menuItemListener == null) {
            throw new NullPointerException("menuItemListener musn't be null !");
        }
        synchronized (menuItemListeners) {
            if (!menuItemListeners.contains(menuItemListener)) {
                menuItemListeners.add(menuItemListener);
            }
        }
    }

    /**
     * Fires only when the text differs from the current literal by equals; going from resource to
     * text always fires because the old literal is null. The resource id is kept, so
     * restoreDisplayToResource can return to it.
     */
    public void setDiplay(String displayText) {
        if (displayText == null) {
            throw new NullPointerException("displayText musn't be null !");
        }
        if (!displayText.equals(this.displayText)) {
            this.displayText = displayText;
            fireMenuItemDisplayChanged();
        }
    }

    /**
     * Only the id is compared: passing the current id while a literal is set does nothing, and the
     * literal keeps priority.
     */
    public void setDisplay(int displayResourceId) {
        if (this.displayResource != displayResourceId) {
            this.displayResource = displayResourceId;
            this.displayText = null;
            fireMenuItemDisplayChanged();
        }
    }

    /**
     * Same rule as setDisplay(int): a new id clears the read literal and fires, an equal id leaves
     * everything unchanged.
     */
    public void setRead(int readResourceId) {
        if (this.readResource != readResourceId) {
            this.readResource = readResourceId;
            this.readText = null;
            fireMenuItemReadChanged();
        }
    }

    /**
     * Null is rejected; an equal text fires nothing, and the resource id is kept for
     * restoreReadToResource.
     */
    public void setRead(String readText) {
        if (readText == null) {
            throw new NullPointerException("readText musn't be null !");
        }
        if (!readText.equals(this.readText)) {
            this.readText = readText;
            fireMenuItemReadChanged();
        }
    }

    /**
     * No event when the display is already resource-backed.
     */
    public void restoreDisplayToResource() {
        if (this.displayText != null) {
            this.displayText = null;
            fireMenuItemDisplayChanged();
        }
    }

    public void restoreReadToResource() {
        if (this.readText != null) {
            this.readText = null;
            fireMenuItemReadChanged();
        }
    }

    /**
     * Removing a listener that is not registered has no effect.
     */
    public void unregisterMenuItemListener(MenuItemListener menuItemListener) {
        synchronized (menuItemListeners) {
            menuItemListeners.remove(menuItemListener);
        }
    }

    public Object getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(Object additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    /**
     * Each task forwards to one listener's callback with this item as the source.
     */
    class TaskFireMenuItemDisplayChanged
            extends ThreadedSimpleTask<MenuItemListener> {

        @Override
        protected void doSimpleAction(MenuItemListener item) {
            item.menuItemDisplayChanged(MenuItem.this);
        }
    }

    class TaskFireMenuItemReadChanged
            extends ThreadedSimpleTask<MenuItemListener> {

        @Override
        protected void doSimpleAction(MenuItemListener item) {
            item.menuItemReadChanged(MenuItem.this);
        }

    }

}

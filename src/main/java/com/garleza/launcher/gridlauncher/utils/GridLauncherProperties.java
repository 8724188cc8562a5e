package com.garleza.launcher.gridlauncher.utils;

import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncherViewMode;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAddButton;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the in-memory state of the displayed grid: items, mode and current folder.
 * Nothing here is persisted.
 */
public class GridLauncherProperties {

    private final static GridLauncherProperties instance = new GridLauncherProperties();

    private List<GridItem> gridItems;

    private FragmentGridLauncherViewMode mode;

    private GridItemFolder folder;
    
    /**
     * Only display the welcome message one time.
     */
    private boolean welcomeMessageForOldUsers = false;
    
    /**
     * In order to avoid auto-resize of grid when we quit the edition mode.
     */
    private int numColumnsEditionMode = -1;

    private boolean reloadTexts = false;
    
    private GridLauncherProperties() {
	super();
	gridItems = new ArrayList<>();
	mode = FragmentGridLauncherViewMode.NORMAL;
	folder = null;
	welcomeMessageForOldUsers = false;
	numColumnsEditionMode = -1;
	// clear overrides the values set above, so after construction gridItems is null, not an empty
	// list.
	clear();
    }

    /**
     * @return the instance
     */
    public static GridLauncherProperties i() {
	return instance;
    }

    /**
     * Getter for gridItems
     * 
     * @return the gridItems
     */
    public List<GridItem> getGridItems() {
	return gridItems;
    }

    /**
     * Setter for gridItems
     * 
     * @param gridItems
     *            gridItems to set
     */
    public void setGridItems(List<GridItem> gridItems) {
	this.gridItems = gridItems;
    }

    /**
     * Getter for mode
     * 
     * @return the mode
     */
    public FragmentGridLauncherViewMode getMode() {
	return mode;
    }

    /**
     * Setter for mode
     * 
     * @param mode
     *            mode to set
     */
    public void setMode(FragmentGridLauncherViewMode mode) {
	this.mode = mode;
    }

    @Override
    public String toString() {

	String result = "";

	result += " mode=" + mode;
	result += " folder=" + folder;
	result += " gridItems=" + gridItems;

	return result;
    }

    /**
     * Getter for folder
     * 
     * @return the folder
     */
    public GridItemFolder getFolder() {
	return folder;
    }

    /**
     * Setter for folder
     * 
     * @param folder
     *            folder to set
     */
    public void setFolder(GridItemFolder folder) {
	this.folder = folder;
    }
    
    /**
     * @return the id of the current folder
     */
    public int getIdFolder() {
	// Throws NullPointerException if the folder was set to null.
	return folder.getIdFolder();
    }

    /**
     * Reset to the home folder in normal mode, without grid items.
     */
    public void clear() {
	// Resets the ids on the shared HOME_FOLDER object, which affects every holder of that
	// instance.
	folder = GridItemFolder.HOME_FOLDER;
	GridItemFolder.HOME_FOLDER.setIdFolder(0);
	GridItemFolder.HOME_FOLDER.setNewIdFolder(0);
	gridItems = null;
	mode = FragmentGridLauncherViewMode.NORMAL;
    }

    /**
     * Add a new item in the current folder, before the add button if present.
     * @param gridItem
     */
    public void addNewItem(GridItem gridItem) {
	if (gridItem != null) {
	    gridItem.setIdFolder(getIdFolder());
	    // The temporary id is saved to preferences with commit before the item enters the list.
	    gridItem.setId(GridLauncherUtils.nextTemporaryId());
	    GridLauncherPreferences.i().setLastGridItemIdInserted(gridItem.getId());

	    // The index is taken before the list is created. A null list gives -1, and the item is
	    // appended.
	    int addIconPosition = gridItems != null ? gridItems.indexOf(GridItemAddButton.ADD_BUTTON) : -1;
	    if (gridItems == null) {
		gridItems = new ArrayList<GridItem>();
	    }

	    // Inserting at the add button's index keeps the add button after every new item.
	    if (addIconPosition >= 0) {
		gridItems.add(addIconPosition, gridItem);
	    } else {
		gridItems.add(gridItem);
	    }
	}
    }

    /**
     * 
     * @param welcomeMessageForOldUsers
     */
    public void setWelcomeMessageForOldUsers(boolean welcomeMessageForOldUsers) {
	this.welcomeMessageForOldUsers = welcomeMessageForOldUsers;
    }
    
    /**
     * @return the welcomeMessageForOldUsers
     */
    public boolean isWelcomeMessageForOldUsers() {
	return welcomeMessageForOldUsers;
    }

    /**
     * @return the numColumnsEditionMode
     */
    public int getNumColumnsEditionMode() {
        return numColumnsEditionMode;
    }

    /**
     * @param numColumnsEditionMode the numColumnsEditionMode to set
     */
    public void setNumColumnsEditionMode(int numColumnsEditionMode) {
	// A value of zero or less means no override; the text size then falls back to the stored
	// column count.
	this.numColumnsEditionMode = numColumnsEditionMode;
    }

    /**
     * @return the reloadTexts
     */
    public boolean isReloadTexts() {
	return reloadTexts;
    }

    /**
     * @param reloadTexts the reloadTexts to set
     */
    public void setReloadTexts(boolean reloadTexts) {
        this.reloadTexts = reloadTexts;
    }
}

package com.garleza.launcher.gridlauncher.model;

/**
 * The GridItemType, an enum representing all items we want to put into the GridLauncher view.
 *
 */
public enum GridItemType {
	
	/** A regular application. */
	APPLICATION,
	
	/** A contact.*/
	CONTACT,
	
	/** A regular action.*/
	ACTION,
	
	/** A special item, to add new icons to the GridLauncher. */
	ADD_BUTTON,
	
	/** A Folder. */
	FOLDER,
	
	/** No item. */
	NOTHING
}

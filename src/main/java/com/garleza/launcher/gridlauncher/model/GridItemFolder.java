/*
 * A grid item of type FOLDER that stores, in newIdFolder, the id of the folder it opens, and a
 * shared HOME_FOLDER constant whose base idFolder and newIdFolder are both 0. Clicking it asks the
 * grid launcher fragment to reload its list. Both label getters return the stored label as is, and
 * the icon falls back to a binarized default folder resource. Parceling writes the class name,
 * then the GridItem fields, then newIdFolder; CREATOR discards the name and reads the rest in that
 * same order.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.utils.GridLauncherIconsUtils;

/**
 * The "GridItem" that manages Folders in GridLauncher.
 *
 */
public class GridItemFolder extends GridItem {

	/**
	 * Id of the folder this item leads to; it is the only field this class adds to the parcel,
	 * written after the GridItem fields.
	 */
	private int newIdFolder;

	/**
	 * One shared instance set up by the static block below, so any change made to it is seen by
	 * all code that uses HOME_FOLDER.
	 */
	public static final GridItemFolder HOME_FOLDER = new GridItemFolder();

	static {
		HOME_FOLDER.setIdFolder(0);
		HOME_FOLDER.setNewIdFolder(0);
		HOME_FOLDER.setLabel("$#Home##");
	}

	public GridItemFolder() {
		super();
		// The type is assigned after the base constructor runs, so every folder built with this
		// constructor reports FOLDER.
		this.type = GridItemType.FOLDER;
	}

	/**
	 * Get the folder id pointed by this item.
	 * 
	 * @return the folder id
	 */
	public int getNewIdFolder() {
		return this.newIdFolder;
	}

	/**
	 * Sets the folder id pointed by this item.
	 * 
	 * @param newIdFolder
	 *            the folder id
	 */
	public void setNewIdFolder(int newIdFolder) {
		this.newIdFolder = newIdFolder;
	}

	@Override
	public void actionOnClick(FragmentScreen fragmentScreen) {
		// The passed screen is not used; the click only asks the launcher fragment singleton to
		// reload its list.
		FragmentGridLauncher.getInstance().reloadList();
	}

	@Override
	public String getGoodLabel(Context context) {
		// No resource lookup is done for folders; the context is ignored and the stored label is
		// returned.
		return this.getLabel();
	}

	@Override
	public String getLoadedLabel(Context context) {
		return this.getLabel();
	}

	@Override
	public Bitmap getIcon(Context context, int mainColor, int secondColor) {
		// A personalized icon takes priority; only when it is null is the bundled default folder
		// icon loaded, binarized with the same two colors.
		Bitmap defaultIcon = getPersonalizedIcon(context, mainColor, secondColor);
		if (defaultIcon == null) {
			defaultIcon = GridLauncherIconsUtils.loadResBinarizedIcon(context, R.raw.garleza_launcher_default_folder_icon, mainColor,
					secondColor);
		}
		return defaultIcon;
	}

	// //////////////////////////////////////////////
	// //////////////////////////////////////////////
	// PARCELABLE
	// //////////////////////////////////////////////
	// //////////////////////////////////////////////

	public GridItemFolder(Parcel parcel) {
		super(parcel);

		// Read after super(parcel) because writeToParcel writes this value after the base fields;
		// changing either order breaks restoring.
		this.newIdFolder = parcel.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The class name goes first so a reader can tell which GridItem subclass follows; CREATOR
		// reads and drops it, so both sides must keep this order.
		dest.writeString(GridItemFolder.class.getName());
		super.writeToParcel(dest, flags);
		dest.writeInt(this.newIdFolder);

	}

	public static final Parcelable.Creator<GridItemFolder> CREATOR = new Parcelable.Creator<GridItemFolder>() {
		public GridItemFolder createFromParcel(Parcel in) {
			// Skip the leading classname written by writeToParcel
			in.readString();
			return new GridItemFolder(in);
		}

		public GridItemFolder[] newArray(int size) {
			return new GridItemFolder[size];
		}
	};

	// //////////////////////////////////////////////
	// //////////////////////////////////////////////

	@Override
	public String toString() {
		// Gives for example "id=3 type=FOLDER label=Work newIdFolder=7".
		StringBuilder build = new StringBuilder();
		build.append("id=" + this.getId());
		build.append(" type=" + this.getType());
		build.append(" label=" + this.getLabel());
		build.append(" newIdFolder=" + this.newIdFolder);

		return build.toString();
	}

}

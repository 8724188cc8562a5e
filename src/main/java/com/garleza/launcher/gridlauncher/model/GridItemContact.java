/*
 * Placeholder grid entry of the contact type: clicking does nothing and both label methods return
 * null, so the label comparators sort it before labelled items. It keeps only the base fields,
 * parcelled after its class name, and its own CREATOR skips that name before the base constructor
 * reads the rest.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.display.screen.FragmentScreen;

/**
 * This class represents a contact
 * in the Grid Launcher
 */
public class GridItemContact extends GridItem{
	
	public GridItemContact() {
		super();
		type = GridItemType.CONTACT;
	}

	@Override
	public void actionOnClick(FragmentScreen fragmentScreenLauncherJellyBean) {
	}

	@Override
	public String getGoodLabel(Context context) {
		return null;
	}

    @Override
    public String getLoadedLabel(Context context) {
        return getGoodLabel(context);
    }
	
	public static final Parcelable.Creator<GridItemContact> CREATOR = new Parcelable.Creator<GridItemContact>() {
		@Override
		public GridItemContact createFromParcel(Parcel in) {
			// Skip the leading classname written by writeToParcel
			in.readString();
			// The class name has just been read and dropped, so the base constructor starts at the
			// first common field.
			return new GridItemContact(in);
		}
		@Override
		public GridItemContact[] newArray(int size) {
			return new GridItemContact[size];
		}
	};
	
	public GridItemContact(Parcel in) {
		super(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write first field which is the classname
		dest.writeString(GridItemContact.class.getName());
		
		// The class name written above lets GridItem.CREATOR find this class and its Parcel
		// constructor by reflection; nothing beyond the base fields follows.
		super.writeToParcel(dest, flags);
		
	}

}

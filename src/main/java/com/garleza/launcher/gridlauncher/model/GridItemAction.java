/*
 * Grid entry that runs a built-in action picked by a numeric id instead of opening an app; the
 * only id handled on click is 1, which launches the Android home screen through the hosting
 * activity. It keeps a label string resource that is resolved lazily into the label, and stores
 * its icon as a predefined-icon reference string. The parcel layout is class name, base fields,
 * action id and then label resource, and this class's own CREATOR skips the class name before
 * reading the rest.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.PredefinedIcons;

/**
 * This class represents a Grid Item symbolizing an Action
 * Use the actionId to know which action to perform
 *
 */
public class GridItemAction extends GridItem {

    /**
     * Shared instance for action 1; because getGoodLabel stores the resolved text in this object,
     * the first Context that asks fixes the label for every later caller.
     */
    public static final GridItemAction LAUNCH_ANDROID_HOME = new GridItemAction(1, R.string.garleza_launcher_gridlauncher_action_launch_android_home, R.drawable.garleza_launcher_predefinedicons_launch_android_home_icon);

	private int gridItemActionId;

    private int labelRes;

    public GridItemAction() {
        super();
        type = GridItemType.ACTION;
    }

    public GridItemAction(int gridItemActionId, int labelRes, int iconRes) {
        this();
        this.gridItemActionId = gridItemActionId;
        this.labelRes = labelRes;
        // The icon is kept as a marker-prefixed reference string built from the drawable id, and
        // it is later resolved through getPersonalizedIcon like any other icon reference.
        this.setIcon("#RES_DRAWABLE$" + PredefinedIcons.getStringReference(iconRes));
    }

	@Override
	public void actionOnClick(FragmentScreen fragmentScreenLauncherJellyBean) {
		// Any action id other than 1 does nothing on click.
		switch (gridItemActionId) {
            // The screen's activity is cast to SkeletonActivity, so this action needs a screen
            // hosted by one.
            case 1: GridLauncherUtils.launchAndroidHome((SkeletonActivity)fragmentScreenLauncherJellyBean.getActivity());
                break;
		}
		
	}
	
	@Override
	public String getGoodLabel(Context context) {
        // labelRes is resolved only while no label is set, and the result is then kept; a labelRes
        // of 0 or below leaves the label null.
        if (getLabel() == null && labelRes > 0) {
            setLabel(context.getString(labelRes));
        }
		return getLabel();
	}

    @Override
    public String getLoadedLabel(Context context) {
        return getGoodLabel(context);
    }

	public int getGridItemActionId() {
		return gridItemActionId;
	}

	public void setGridItemActionId(int gridItemActionId) {
		this.gridItemActionId = gridItemActionId;
	}
	
	public static final Parcelable.Creator<GridItemAction> CREATOR = new Parcelable.Creator<GridItemAction>() {
		public GridItemAction createFromParcel(Parcel in) {
			// Skip the leading classname written by writeToParcel
			in.readString();
			// The Parcel must start at the class name, which is read and dropped here so the base
			// constructor starts at its first field.
			return new GridItemAction(in);
		}
		
		public GridItemAction[] newArray(int size) {
			return new GridItemAction[size];
		}
	};
	
	public GridItemAction(Parcel in) {
		super(in);
		gridItemActionId = in.readInt();
        labelRes = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Write first field which is the classname
		dest.writeString(GridItemAction.class.getName());
		
		// The class name written above must come before the base fields so GridItem.CREATOR can
		// choose this class by reflection before any field is read.
		super.writeToParcel(dest, flags);
		dest.writeInt(gridItemActionId);
        dest.writeInt(labelRes);
	}
	
    @Override
	public String toString() {
		String string = "";

		string += "id=" + getId();
		string += " type=" + getType();
		string += " ActionId=" + getGridItemActionId();
		string += " position=" + getPosition();
        string += " idFolder=" + getIdFolder();

		return string;
	}
}

/*
 * Grid entry standing for an installed activity, named by package and activity class, that
 * launches it on click through a GridLauncherUtils helper. Labels resolve as explicit label, then
 * label resource, then the activity's label from PackageManager, and the first non-null result is
 * kept in loadedLabelCache, which is also parcelled. Icons resolve as personalized icon, then,
 * when binarized icons are enabled, a binary image named by the activity's binarizedIcon
 * meta-data, then the activity's own icon, then the base default. The parcel order is class name,
 * base fields, package, activity and cached label, and equality compares id, activity, package and
 * label.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.GridLauncherIconsUtils;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.PredefinedIcons;
import com.garleza.utilities.binaryimage.BinaryImage;

import java.util.List;

/**
 * This class represents the different applications
 * that can be added in the application drawer
 * and on the home screen
 * 
 *
 */
public class GridItemApplication extends GridItem {
    /**
     * Static instance of the GridItemApplication, for tutorial purpose only
     */
    public static final GridItemApplication TUTO_ITEM;
    static {
        // Built once at class load with a label resource and a predefined icon reference, so both
        // its label and its icon resolve without a PackageManager lookup.
        TUTO_ITEM = new GridItemApplication();
        TUTO_ITEM.setPackageName("com.garleza.settings");
        TUTO_ITEM.setActivityName("com.garleza.tutorial.TutorialActivity");
        TUTO_ITEM.setLabelResource(R.string.garleza_launcher_gridlauncher_tutorial_item_label);
        TUTO_ITEM.setIcon("#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_tutorial_icon));
    }

	private String packageName;
	private String activityName;

    /**
     * Set from the first non-null label lookup or from a parcel and never cleared afterwards, so a
     * later setLabel or a change in the app's label does not reach getLoadedLabel.
     */
    private String loadedLabelCache;
	
	public GridItemApplication() {
		super();
		type=GridItemType.APPLICATION;
	}
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

    @Override
    public String getLoadedLabel(Context context) {
        String label = null;

        // A cached value, including one read from a parcel, skips every other lookup.
        if (loadedLabelCache != null) {
            label = loadedLabelCache;
        }

        else {
            String iconLabel = getPersonalizedLabel(context);

            if (iconLabel != null) {
                loadedLabelCache = iconLabel;
                label = loadedLabelCache;
            }

            else {
                // The activity label is queried only when both names are set; a missing activity
                // is printed and leaves the result null, and a null result is not cached, so the
                // lookup repeats on the next call.
                PackageManager pManager = context.getPackageManager();
                if (pManager != null) {
                    if (packageName != null && activityName != null) {
                        ComponentName componentName = new ComponentName(packageName, activityName);

                        CharSequence chrSequence = null;
                        try {
                            chrSequence = pManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).loadLabel(pManager);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (chrSequence != null) {
                            loadedLabelCache = chrSequence.toString();
                        }

                        if (chrSequence != null) {
                            label = chrSequence.toString();
                        }
                    }
                }
            }
        }

        return label;
    }

    @Override
    public Bitmap getIcon(Context context, int idNormalEditBackground, int idOnTouchEditBackground) {
        // Each stage returns as soon as it yields a bitmap, so a personalized icon overrides both
        // the binarized setting and the activity's own icon.
        Bitmap bitmap = getPersonalizedIcon(context, idNormalEditBackground, idOnTouchEditBackground);

        // Icon is still null
        if (bitmap == null) {

            // The binary image is tried only while the binarized-icons preference is on; if it
            // yields nothing, the activity icon is still tried.
            if (GridLauncherPreferences.i().isBinarizedIcons()) {
                bitmap = getBinaryIcon(context, idNormalEditBackground, idOnTouchEditBackground);
                if (bitmap != null) {
                    return bitmap;
                }
            }

            bitmap = getDrawableIcon(context);

            if (bitmap != null) {
                return bitmap;
            }

            bitmap = super.getIcon(context, idNormalEditBackground, idOnTouchEditBackground);
        }

        return bitmap;
    }

    /**
     * Resolves the activity with an explicit intent that also covers uninstalled packages, then
     * reads the int meta-data key binarizedIcon from the first match.
     */
    private Bitmap getBinaryIcon(Context context, int idNormalEditBackground, int idOnTouchEditBackground) {
        Bitmap bitmap = null;

        Intent resolverIntent = new Intent();
        resolverIntent.setClassName(packageName, activityName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(resolverIntent, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);

        int idDrawable = -1;
        // Each link is checked for null, so a missing activity, missing meta-data or absent key
        // all leave idDrawable at -1.
        if (list != null && list.size() >= 1 && list.get(0) != null && list.get(0).activityInfo != null && list.get(0).activityInfo.metaData != null) {
            idDrawable = list.get(0).activityInfo.metaData.getInt("binarizedIcon", -1);
        }

        // An id of 0 or below means there is no binary icon, and the caller then moves on to the
        // drawable icon.
        if (idDrawable <= 0) {
            return null;
        }

        BinaryImage fullBitmap = null;

        try {
            Resources resources = context.getResources();

            // Drawable has to be loaded from the launched package
            if (!context.getPackageName().equals(getPackageName())) {
                // The id is resolved against the target app's own resources unless the item points
                // into this same package, in which case this context's resources are used; any
                // exception while reading is printed and gives null.
                resources = context.getPackageManager().getResourcesForApplication(packageName);
            }

            fullBitmap = BinaryImage.read(resources, idDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fullBitmap != null) {
            bitmap = fullBitmap.toBitmap(idNormalEditBackground, idOnTouchEditBackground);
        }
        return bitmap;
    }

    /**
     * Loads the activity's icon resource, read with flag 128 (PackageManager.GET_META_DATA), from
     * the target package's resources and adjusts it; a NameNotFoundException leaves the drawable
     * null before conversion.
     */
    private Bitmap getDrawableIcon(Context context) {
        Bitmap bitmap = null;

        if (packageName != null && activityName != null) {
            PackageManager pManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(packageName, activityName);

            Drawable drawable = null;
            try {
                if (packageName != null) {
                    Resources resources = context.getResources();

                    // Drawable has to be loaded from the launched package
                    if (!context.getPackageName().equals(getPackageName())) {
                        resources = context.getPackageManager().getResourcesForApplication(packageName);
                    }

                    drawable = GridLauncherIconsUtils.loadResDrawableNormalIconAdjusted(context, resources, pManager.getActivityInfo(componentName, 128).getIconResource());
                }
            } catch (PackageManager.NameNotFoundException e) {
                drawable = null;
                e.printStackTrace();
            }

            // getIcon falls through to the base default only when this method returns null.
            bitmap = GridLauncherUtils.drawableToBitmap(drawable);

        }

        return bitmap;
    }

    @Override
    public String getGoodLabel(Context context) {
        // An explicit label is returned directly; otherwise the cached or looked-up label is used,
        // which can still be null.
        String goodLabel = getLabel();
        if (goodLabel == null) {
            goodLabel = getLoadedLabel(context);
        }
        return goodLabel;
    }

	@Override
	public void actionOnClick(FragmentScreen fragmentScreenLauncherJellyBean) {
		GridLauncherUtils.launchAppOrExtraZoomSetupWizard(fragmentScreenLauncherJellyBean, packageName, activityName);		
	}
	
	public static final Parcelable.Creator<GridItemApplication> CREATOR = new Parcelable.Creator<GridItemApplication>() {
		@Override
		public GridItemApplication createFromParcel(Parcel in) {
			// Skip the leading classname written by writeToParcel
			in.readString();
			return new GridItemApplication(in);
		}
		@Override
		public GridItemApplication[] newArray(int size) {
			return new GridItemApplication[size];
		}
	};
	
	public GridItemApplication(Parcel in) {
		super(in);
		packageName = in.readString();
		activityName = in.readString();
        // Read in the same order as writeToParcel writes it; a null cached label survives the
        // round trip as null.
        loadedLabelCache = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Write first field which is the classname
        dest.writeString(GridItemApplication.class.getName());

		super.writeToParcel(dest, flags);
		dest.writeString(packageName);
		dest.writeString(activityName);
        dest.writeString(loadedLabelCache);
	}

    @Override
	public String toString() {
		String string = "";

		string += "id=" + getId();
		string += " type=" + getType();
		string += " packageName=" + getPackageName();
		string += " activityName=" + getActivityName();
		string += " position=" + getPosition();
        string += " idFolder=" + getIdFolder();

		return string;
	}
	
	@Override
	public boolean equals(Object o) {
		
		// Position, folder id, icon and label resource take no part in equality, so two items
		// differing only there are equal.
		if (o == null || !(o instanceof GridItemApplication)) {
			return false;
		}
		
		GridItemApplication gridItemAppO = (GridItemApplication)o;
		
		if (this.getId() != gridItemAppO.getId() ||
			! GridLauncherUtils.isSameString(this.getActivityName(), gridItemAppO.getActivityName()) ||
			! GridLauncherUtils.isSameString(this.getPackageName(), gridItemAppO.getPackageName()) ||
			! GridLauncherUtils.isSameString(this.getLabel(), gridItemAppO.getLabel())) {
			return false;
		}
		
		return true;
	}
}

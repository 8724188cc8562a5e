/*
 * Abstract base for launcher grid entries, holding label, icon reference, position, ids and item
 * type, while subclasses supply click, label and some icon behaviour. Parceling is split between
 * levels: a subclass writes its own class name first and then calls writeToParcel here, and the
 * shared CREATOR reads that name, loads the class by reflection and calls its Parcel constructor.
 * That constructor runs the base one below, which reads the common fields in the order they were
 * written. Icons fall back from a personalized icon to a built-in default drawable.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.GridLauncherIconsUtils;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;

import java.lang.reflect.Constructor;

public abstract class GridItem implements Parcelable {

	private static final String TAG = GridItem.class.getName();
	
	/**
	 * Any failure, such as an unknown class name, a class with no public Parcel constructor, or a
	 * throwing constructor, is logged and yields null instead of an item.
	 */
	public static final Parcelable.Creator<GridItem> CREATOR = new Parcelable.Creator<GridItem>() {
		@Override
		public GridItem createFromParcel(Parcel in) {
			GridItem gridItem = null;
			try {
				
				// Read the classname, written first by the subclasses
				String classname = in.readString();
				
				// Instantiate GridItem (or its inherited class) and call the appropriate constructor
				Constructor<?> c = Class.forName(classname).getConstructor(Parcel.class);
				// The Parcel is passed on with its position just past the class name, so the
				// subclass constructor continues from the first base field.
				gridItem = (GridItem)c.newInstance(in);
				
			} catch (Exception ex) {
				Log.e(TAG, "createFromParcel: ", ex);
			}
			
			return gridItem;
		}
		@Override
		public GridItem[] newArray(int size) {
			return new GridItem[size];
		}
	};
	
	protected GridItemType type = GridItemType.NOTHING;
	
	private String label;
	private int labelResource;
	
	private String icon;
	
	private int position;
	
	private int id;
	
	private int idFolder;
	
	public GridItem() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; idFolder is neither written nor
	 * read, so a parcelled item comes back with idFolder 0.
	 */
	public GridItem (Parcel in) {
		labelResource = in.readInt();
		position = in.readInt();
		label = in.readString();
		icon = in.readString();
		id = in.readInt();
		// The type travels as its enum name; valueOf throws when the name matches no GridItemType
		// constant.
		type = GridItemType.valueOf(in.readString());
	}
	
	public int getIdFolder() {
		return idFolder;
	}

	public void setIdFolder(int idFolder) {
		this.idFolder = idFolder;
	}

	public GridItemType getType() {
		return type;
	}
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabelResource(int labelResource) {
		this.labelResource = labelResource;
	}
	
	public int getLabelResource() {
		return labelResource;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(labelResource);
		dest.writeInt(position);
		dest.writeString(label);
		dest.writeString(icon);
		dest.writeInt(id);
		dest.writeString(type.name());
	}
	
	public abstract void actionOnClick(FragmentScreen fragmentScreenLauncherJellyBean);

    public abstract String getGoodLabel(Context context);

    public abstract String getLoadedLabel(Context context);
	
	public Bitmap getIcon(Context context, int idNormalEditBackground, int idOnTouchEditBackground) {

        Bitmap iconInProcess = getPersonalizedIcon(context, idNormalEditBackground, idOnTouchEditBackground);
		
		// Icon is still null
		if (iconInProcess == null) {
			iconInProcess = GridLauncherUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.garleza_launcher_default_griditem_icon));
		}
		
		return iconInProcess;
	}
	
	/**
	 * Return null if there is no personalized icon for this item or the icon if any
	 */
	protected Bitmap getPersonalizedIcon(Context context, int idNormalEditBackground, int idOnTouchEditBackground) {
		
		Bitmap iconInProcess = null;
		
        // Only an item with an icon reference string is looked up; the string goes to the icon
        // loader together with both background ids.
        if (getIcon() != null) {
            iconInProcess = GridLauncherIconsUtils.loadIcon(context, getIcon(), idNormalEditBackground, idOnTouchEditBackground);
        }
		
		if (iconInProcess == null) {
			iconInProcess = null;
		}
		
		return iconInProcess;
	}

	/**
	 * Return null if no personalized label is defined
	 * @return the personalized label, else the text of the label resource
	 */
	protected String getPersonalizedLabel(Context context) {
		String label = null;
		
		// An explicit label wins over the resource, and a resource id of 0 or below counts as
		// unset, giving null.
		if (getLabel() != null) {
			label = getLabel();
		} else if (getLabelResource() > 0) {
			label = context.getString(getLabelResource());
		}
		
		return label;
	}
	
	/**
	 * The Parcel comes from Parcel.obtain, so the caller must recycle it, and its data position
	 * sits at the end after writing, so it must be reset to 0 before reading it back.
	 */
	public Parcel toParcel() {
		
		Parcel p = Parcel.obtain();
		this.writeToParcel(p, 0);
		
		return p;
	}
	
}

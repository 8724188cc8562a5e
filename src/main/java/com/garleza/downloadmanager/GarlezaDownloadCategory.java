package com.garleza.downloadmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enumeration that indicates the categories for the expected file identified by its title in order to offer
 * good facilities to access these files.
 * 
 */
public enum GarlezaDownloadCategory implements Parcelable {

    /**
     * Category with books.
     */
    BOOK(1, R.string.garlezaDownloadCategoryBooks),

    /**
     * Category with customized external files.
     */
    CUSTOM(0, R.string.garlezaDownloadCategoryCustomized),

    /**
     * Default category.
     */
    DEFAULT(5, R.string.garlezaDownloadCategoryOthers),

    /**
     * Category with images.
     */
    IMAGE(3, R.string.garlezaDownloadCategoryImages),

    /**
     * Category with music.
     */
    MUSIC(2, R.string.garlezaDownloadCategoryMusics),

    /**
     * Category with videos.
     */
    VIDEO(4, R.string.garlezaDownloadCategoryVideos);

    /**
     * Reads in the same order writeToParcel writes: the constant name, then the folder name.
     * valueOf throws on a name that is not a constant here.
     */
    public static final Parcelable.Creator<GarlezaDownloadCategory> CREATOR = new Parcelable.Creator<GarlezaDownloadCategory>() {
        @Override
        public GarlezaDownloadCategory createFromParcel(final Parcel source) {
            final GarlezaDownloadCategory category = GarlezaDownloadCategory.valueOf(source.readString());
            // The folder name is stored on the shared enum constant, so unparcelling changes the
            // label everywhere in the process.
            category.setFolderName(source.readString());
            return category;
        }

        @Override
        public GarlezaDownloadCategory[] newArray(final int size) {
            return new GarlezaDownloadCategory[size];
        }
    };

    /**
     * Order of this category.
     */
    private final int order;

    /**
     * Resource text of this category.
     */
    private final int resourceText;

    /**
     * Label to display with the folder name when exists.
     */
    private String folderName;

    /**
     * Constructor of this object.
     * 
     * @param anOrder
     *        order of this category
     * @param aResourceText
     *        resource text of this category
     */
    private GarlezaDownloadCategory(final int anOrder, final int aResourceText) {
        // Sorting uses this value, not the declaration order: CUSTOM 0, BOOK 1, MUSIC 2, IMAGE 3,
        // VIDEO 4, DEFAULT 5.
        this.order = anOrder;
        this.resourceText = aResourceText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getter of Order property.
     * 
     * @return order value to get
     */
    public int getOrder() {
        return order;
    }

    public String getText(final Context context) {
        // A non-null folder name replaces the resource text. Setting it to null restores the
        // resource text.
        if (this.folderName != null) {
            return this.folderName;
        }
        return getText(context.getResources());
    }

    public String getText(final Resources resources) {
        return resources.getString(this.resourceText);
    }

    /**
     * Setter of a label to display instead.
     * 
     * @param folderName
     *        label to set
     */
    public void setFolderName(final String folderName) {
        this.folderName = folderName;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written by name, so the parcel does not depend on the declaration order of the
        // constants.
        dest.writeString(name());
        dest.writeString(this.folderName);
    }
}

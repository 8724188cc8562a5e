/*
 * Holds one radio station's name, audio, url, language, flags and ids, and lets Android pass it
 * between components as a Parcelable. Constructors take the three flags either as booleans or as
 * 0/1 ints, and the Parcel constructor and writeToParcel pack and unpack those flags in one int.
 * The getFavorite, getCustom and getPopular methods give the flags back as "1" or "0" strings,
 * matching the int constructor's input.
 */
package com.garleza.radio.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RadioItem implements Parcelable {

    private String name = null;
    private String audio = null;
    private String url = null;
    private boolean favorite = false;
    private int version = -1;
    private String language = null;
    private boolean custom = false;
    private int id = -1;
    private int idServer = -1;
    private boolean popular = false;

    /**
     * Android rebuilds objects from a Parcel through this public static CREATOR field, and
     * createFromParcel hands the Parcel to the package-private constructor below.
     */
    public static Parcelable.Creator<RadioItem> CREATOR = new Parcelable.Creator<RadioItem>() {

        @Override
        public RadioItem createFromParcel(Parcel source) {
            return new RadioItem(source);
        }

        @Override
        public RadioItem[] newArray(int size) {
            return new RadioItem[size];
        }

    };

    @Deprecated
    public RadioItem () {}

    @Deprecated
    public RadioItem (String name, String audio) {
        // Passes empty strings for url and language, so the toLowerCase call further down gets a
        // non-null value.
        this(name, audio, "", false, -1, "", false, -1, -1, false);
    }

    @Deprecated
    public RadioItem (String name, String audio, String url, boolean favorite, int version, String language, boolean custom, int id, int idServer) {
        // Delegates with popular set to false, which the assignments below leave unchanged.
        this(name, audio, url, favorite, version, language, custom, id, idServer, false);
        this.name = name;
        this.audio = audio;
        this.url = url;
        this.favorite = favorite;
        this.version = version;
        this.language = language.toLowerCase();
        this.custom = custom;
        this.id = id;
        this.idServer = idServer;
    }

    /**
     * Language must not be null, since toLowerCase on null throws NullPointerException, and it is
     * stored lowercased so a given language has one stored form.
     */
    public RadioItem (String name, String audio, String url, int favorite, int version, String language, int custom, int id, int idServer, int popular) {
        this.name = name;
        this.audio = audio;
        this.url = url;
        this.favorite = intToBool(favorite);
        this.version = version;
        this.language = language.toLowerCase();
        this.custom = intToBool(custom);
        this.id = id;
        this.idServer = idServer;
        this.popular = intToBool(popular);
    }

    public RadioItem (String name, String audio, String url, boolean favorite, int version, String language, boolean custom, int id, int idServer, boolean popular) {
        this.name = name;
        this.audio = audio;
        this.url = url;
        this.favorite = favorite;
        this.version = version;
        this.language = language.toLowerCase();
        this.custom = custom;
        this.id = id;
        this.idServer = idServer;
        this.popular = popular;
    }

    /**
     * Only exactly 1 counts as true; 0, 2 or -1 all give false.
     */
    private boolean intToBool (int i) {
        return i == 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, the flag int,
     * then version, id and idServer; any mismatch shifts every later value.
     */
    RadioItem (Parcel source) {
        this.name = source.readString();
        this.audio = source.readString();
        this.url = source.readString();
        this.language = source.readString();
        // Bit 1 is favorite, bit 2 custom, bit 4 popular; for example b = 5 gives favorite and
        // popular true and custom false.
        int b = source.readInt();
        this.favorite = (b & 1) != 0;
        this.custom = (b & 2) != 0;
        this.popular = (b & 4) != 0;
        this.version = source.readInt();
        this.id = source.readInt();
        this.idServer = source.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getAudio() {
        return audio;
    }
    public void setAudio(String newAudio) {
        this.audio = newAudio;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getFavorite() {
        return isFavorite() ? "1" : "0";
    }

    public void setFavorite(boolean value) {
        this.favorite = value;
    }

    public int getVersion() {
        return version;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isCustom() {
        return this.custom;
    }

    public String getCustom() {
        return isCustom() ? "1" : "0";
    }

    public void setCustom(boolean value) {
        this.custom = value;
    }

    public int getId() {
        return this.id;
    }

    public int getIdServer() {
        return this.idServer;
    }

    public void setIdServer(int idServer) {
        this.idServer = idServer;
    }

    public String getPopular() {
        return isPopular() ? "1" : "0";
    }

    public boolean isPopular() {
        return popular;
    }


    /**
     *
     * @param completeList
     * @return The position of this RadioItem in the given list. Return -1 if the item is not found.
     */
    public int positionRadio(ArrayList<RadioItem> completeList) {
        // Counts every element scanned, so the first element for which equals holds gives the
        // returned index; an empty list returns -1.
        int i = 0;
        for (RadioItem myItem : completeList) {
            if (myItem.equals(this)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Important : the order of parameters writting must be the same as the order of parameters reading !!!
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(audio);
        dest.writeString(url);
        dest.writeString(language);
        // Packs the three flags into one int with the same bit layout the Parcel constructor
        // reads, e.g. custom and popular only give 2 | 4 = 6.
        int b = 0;
        if (favorite) b |= 1;
        if (custom) b |= 2;
        if (popular) b |= 4;
        dest.writeInt(b);
        dest.writeInt(this.version);
        dest.writeInt(this.id);
        dest.writeInt(this.idServer);
    }
}

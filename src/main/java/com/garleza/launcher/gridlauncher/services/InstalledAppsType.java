package com.garleza.launcher.gridlauncher.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which installed apps the grid launcher service lists: all of them, this suite's apps, or the
 * other Android apps. Parcelable because it crosses IGridLauncherService.
 */
public enum InstalledAppsType implements Parcelable {
    ALL, CLARIA, ANDROID;

    public static final Parcelable.Creator<InstalledAppsType> CREATOR = new Parcelable.Creator<InstalledAppsType>() {
        @Override
        public InstalledAppsType createFromParcel(Parcel in) {
            return InstalledAppsType.valueOf(in.readString());
        }

        @Override
        public InstalledAppsType[] newArray(int size) {
            return new InstalledAppsType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}

/*
 * Carries an application's name and package across processes; writeToParcel and createFromParcel
 * must keep the same field order, name before package.
 */
package com.garleza.systemmanip.smsapp;

import android.os.Parcel;
import android.os.Parcelable;

/** An application that can be the default SMS app, as the SMS-app settings service lists it. */
public class SmsAppInfos implements Parcelable {
	public String appName;
	public String packageName;

	public SmsAppInfos(String appName, String packageName) {
		this.appName = appName;
		this.packageName = packageName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(packageName);
	}

	public static final Parcelable.Creator<SmsAppInfos> CREATOR = new Parcelable.Creator<SmsAppInfos>() {
		@Override
		public SmsAppInfos createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first string read becomes appName,
			// matching the write order.
			return new SmsAppInfos(in.readString(), in.readString());
		}

		@Override
		public SmsAppInfos[] newArray(int size) {
			return new SmsAppInfos[size];
		}
	};
}

/*
 * Lists the reasons an install can fail and lets them travel across Binder inside a Parcel. Each
 * value is written as its constant name and read back with valueOf.
 */
package com.garleza.systemmanip.install;

import android.os.Parcel;
import android.os.Parcelable;

public enum ErrorInstall implements Parcelable {
	INSTALL_FAILED_CONFLICTING_PROVIDER, INSTALL_FAILED_CONTAINER_ERROR, INSTALL_FAILED_CPU_ABI_INCOMPATIBLE, INSTALL_FAILED_DEXOPT, INSTALL_FAILED_DUPLICATE_PACKAGE, INSTALL_FAILED_INSUFFICIENT_STORAGE, INSTALL_FAILED_INTERNAL_ERROR, INSTALL_FAILED_INVALID_APK, INSTALL_FAILED_INVALID_INSTALL_LOCATION, INSTALL_FAILED_INVALID_URI, INSTALL_FAILED_MEDIA_UNAVAILABLE, INSTALL_FAILED_MISSING_FEATURE, INSTALL_FAILED_MISSING_SHARED_LIBRARY, INSTALL_FAILED_NEWER_SDK, INSTALL_FAILED_NO_SHARED_USER, INSTALL_FAILED_OLDER_SDK, INSTALL_FAILED_PACKAGE_CHANGED, INSTALL_FAILED_REPLACE_COULDNT_DELETE, INSTALL_FAILED_SHARED_USER_INCOMPATIBLE, INSTALL_FAILED_TEST_ONLY, INSTALL_FAILED_UID_CHANGED, INSTALL_FAILED_UPDATE_INCOMPATIBLE, INSTALL_FAILED_USER_RESTRICTED, INSTALL_FAILED_VERIFICATION_FAILURE, INSTALL_FAILED_VERIFICATION_TIMEOUT, INSTALL_FAILED_VERSION_DOWNGRADE, INSTALL_CAN_T_REACH_GARLEZA_SERVICE;

	@Override
	public int describeContents() {
		// No file descriptors are carried, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing the name rather than the ordinal keeps decoding stable if constants are
		// reordered, as long as both sides know the same names.
		dest.writeString(name());
	}

	public static final Creator<ErrorInstall> CREATOR = new Creator<ErrorInstall>() {

		@Override
		public ErrorInstall createFromParcel(Parcel source) {
			String name = source.readString();
			// valueOf throws IllegalArgumentException for a name this enum lacks, and
			// NullPointerException if the string read is null.
			return ErrorInstall.valueOf(name);
		}

		@Override
		public ErrorInstall[] newArray(int size) {
			return new ErrorInstall[size];
		}
	};
}

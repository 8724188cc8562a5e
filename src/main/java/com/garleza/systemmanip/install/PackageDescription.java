/*
 * Describes an APK as an immutable Parcelable so it can cross a binder boundary. The description
 * holds its path, package name, version, ApplicationInfo, permissions and permission groups, and
 * whether an installed version already exists. Instances are built only from a Parcel, through
 * CREATOR or the package-private constructor. That constructor reads the fields in exactly the
 * order writeToParcel writes them. A field added or moved must change both methods identically, or
 * every later field is read from the wrong bytes.
 */
package com.garleza.systemmanip.install;

import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable class containing the description of package (APK)
 * 
 * 
 */
public class PackageDescription implements Parcelable
{


	/**
	 * Android looks up this static field by name when unparceling. It delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<PackageDescription>	CREATOR	= new Parcelable.Creator<PackageDescription>()
																			{

		@Override
		public PackageDescription createFromParcel(final Parcel source)
		{
			return new PackageDescription(source);
		}


		@Override
		public PackageDescription[] newArray(final int size)
		{
			return new PackageDescription[size];
		}
																			};


	private final String													pathAPK;


	private final String													packageName;


	private final int														versionCode;


	private final String													versionName;


	private final List<PermissionInfo>										permissions;


	private final List<PermissionGroupInfo>									permissionGroups;


	private final ApplicationInfo											applicationInfo;


	private final boolean													alreadyExists;

	
	/**
	 * toString prints this only when alreadyExists is true, but it is written and read in every
	 * case.
	 */
	private final int														existingVersionCode;


	/**
	 * Build the package description
	 * 
	 * @param parcel
	 *            the parcel
	 */
	PackageDescription(final Parcel parcel)
	{
		this.pathAPK = parcel.readString();

		this.packageName = parcel.readString();

		this.versionCode = parcel.readInt();

		this.versionName = parcel.readString();

		// The class loader given lets readParcelable find the ApplicationInfo creator.
		this.applicationInfo = parcel.readParcelable(ApplicationInfo.class.getClassLoader());

		/*
		 * permission
		 */
		int i =0, n = parcel.readInt();

		this.permissions = new ArrayList<PermissionInfo>(n);

		for ( ; i < n; i++ )
		{
			this.permissions.add((PermissionInfo) parcel.readParcelable(PermissionInfo.class.getClassLoader()));
		}

		/*
		 * permission group
		 */
		n = parcel.readInt();

		this.permissionGroups = new ArrayList<PermissionGroupInfo>(n);

		for ( i = 0; i < n; i++ )
		{
			this.permissionGroups.add((PermissionGroupInfo) parcel.readParcelable(PermissionGroupInfo.class.getClassLoader()));
		}
		
		// Already exists
		this.alreadyExists = parcel.readByte()==1;
		
		this.existingVersionCode=parcel.readInt();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		// 0 declares no file descriptors among the contents.
		return 0;
	}
	
	public String getPathAPK() {
		return pathAPK;
	}

	@Override
	public String toString() {
		// For example, path /sdcard/a.apk, package com.ex, versionName 1.2 and versionCode 12,
		// with an installed versionCode 10, gives "/sdcard/a.apk contains com.ex at version 1.2:12
		// [10]".
		StringBuilder sb=new StringBuilder(pathAPK);
		sb.append(" contains ");
		sb.append(packageName);
		sb.append(" at version ");
		sb.append(versionName);
		sb.append(':');
		sb.append(versionCode);
		if (alreadyExists) {
			sb.append(" [");
			sb.append(existingVersionCode);
			sb.append(']');
		}
		return sb.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel destination, final int flags)
	{
		destination.writeString(this.pathAPK);

		destination.writeString(this.packageName);

		destination.writeInt(this.versionCode);

		destination.writeString(this.versionName);

		destination.writeParcelable(this.applicationInfo, flags);

		/*
		 * permissions
		 */
		destination.writeInt(this.permissions.size());

		for (final PermissionInfo permissionInfo : this.permissions)
			destination.writeParcelable(permissionInfo, flags);

		/*
		 * permission groups
		 */
		destination.writeInt(this.permissionGroups.size());

		for (final PermissionGroupInfo permissionGroupInfo : this.permissionGroups)
			destination.writeParcelable(permissionGroupInfo, flags);
		
		if (this.alreadyExists == false) {
			destination.writeByte((byte) 0);
		} else {
			destination.writeByte((byte) 1);
		}
		destination.writeInt(existingVersionCode);
	}
}

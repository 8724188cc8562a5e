/*
 * Carries a posted notification's package, id, optional tag, uid, Notification object and post
 * time across a Parcel. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them. CREATOR lets Android rebuild instances through that constructor.
 */
package com.garleza.topbar;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public class AndroidNotification implements Parcelable
{
	public static final Creator<AndroidNotification> CREATOR   = new Creator<AndroidNotification>()
	{
		@Override
		public AndroidNotification createFromParcel(Parcel source)
		{
			return new AndroidNotification(source);
		}

		@Override
		public AndroidNotification[] newArray(int size)
		{
			return new AndroidNotification[size];
		}
	};
	private static final String        TAG              = AndroidNotification.class.getSimpleName();
	private              String        pkg              = null;
	private              int           id               = -1;
	private              String        tag              = null;
	private              int           uid              = -1;
	public               Notification  notification     = null;
	private              long          postTime         = -1;

	public AndroidNotification(Parcel in)
	{
		this.pkg = in.readString();
		this.id = in.readInt();
		// Nonzero means a tag string follows; zero means no string was written, so the next read
		// is the uid.
		if (in.readInt() != 0)
		{
			this.tag = in.readString();
		}
		else
		{
			this.tag = null;
		}
		this.uid = in.readInt();
		// The Notification reads its own fields from the same parcel, and this must finish before
		// postTime is read.
		this.notification = new Notification(in);
		this.postTime = in.readLong();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.pkg);
		dest.writeInt(this.id);
		// Presence flag for the optional tag
		if (this.tag != null)
		{
			dest.writeInt(1);
			dest.writeString(this.tag);
		}
		else
		{
			dest.writeInt(0);
		}
		dest.writeInt(this.uid);
		this.notification.writeToParcel(dest, flags);
		dest.writeLong(this.postTime);
	}
}

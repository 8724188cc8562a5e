/*
 * Defines the four sort orders for the download list, each constant acting as its own Comparator.
 * It is Parcelable by constant name so a chosen order can cross the binder. DownloadDatabase also
 * stores that name in preferences and reads it back with valueOf, so renaming a constant makes a
 * saved choice unreadable.
 */
package com.garleza.browser.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public enum DownloadOrder implements Parcelable, Comparator<DownloadDescription> {
	/**
	 * Oldest first by creation time; explicit comparisons avoid the overflow that subtracting two
	 * longs and casting to int could cause.
	 */
	CREATION_DATE_ACCENT() {
		@Override
		public int compare(final DownloadDescription downloadDescription1,
		 final DownloadDescription downloadDescription2) {
			final long time1;
			final long time2;

			time1 = downloadDescription1.getDownloadDate().getTimeInMillis();
			time2 = downloadDescription2.getDownloadDate().getTimeInMillis();
			return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
		}
	},
	/**
	 * Newest first, with the same comparisons as the ascending order and the signs swapped.
	 */
	CREATION_DATE_DECENT() {
		@Override
		public int compare(final DownloadDescription downloadDescription1,
		 final DownloadDescription downloadDescription2) {
			final long time1;
			final long time2;

			time1 = downloadDescription1.getDownloadDate().getTimeInMillis();
			time2 = downloadDescription2.getDownloadDate().getTimeInMillis();
			return time1 > time2 ? -1 : time1 < time2 ? 1 : 0;
		}
	},
	/**
	 * Uses String.compareTo, which compares UTF-16 code units, so it is case-sensitive: "B" sorts
	 * before "a".
	 */
	CREATION_DESTINATION_NAME_ALPHABETIC_ORDER() {
		@Override
		public int compare(final DownloadDescription downloadDescription1,
		 final DownloadDescription downloadDescription2) {
			return downloadDescription1.getFileDestination().compareTo(
			 downloadDescription2.getFileDestination());
		}
	},
	/**
	 * Reversed by swapping the arguments rather than negating the result.
	 */
	CREATION_DESTINATION_NAME_ALPHABETIC_ORDER_REVERSED() {
		@Override
		public int compare(final DownloadDescription downloadDescription1,
		 final DownloadDescription downloadDescription2) {
			return downloadDescription2.getFileDestination().compareTo(
			 downloadDescription1.getFileDestination());
		}
	};

	public static final Parcelable.Creator<DownloadOrder> CREATOR =
	 new Parcelable.Creator<DownloadOrder>() {
		 @Override
		 public DownloadOrder createFromParcel(final Parcel source) {
			 // valueOf throws IllegalArgumentException when the name matches no constant.
			 return DownloadOrder.valueOf(source.readString());
		 }

		 @Override
		 public DownloadOrder[] newArray(final int size) {
			 return new DownloadOrder[size];
		 }
	 };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(name());
	}
}

/*
 * Describes a braille translation table that can be passed through a Parcel; its four fields are
 * fixed at construction.
 */
package com.garleza.braille;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/** A braille translation table: its locale, 6 or 8 dots, grade and id. */
public class TableInfo implements Parcelable {
	public static final Creator<TableInfo> CREATOR = new Creator<TableInfo>() {
		@Override
		public TableInfo createFromParcel(Parcel in) {
			// Order must match writeToParcel: locale as a Serializable, the eight-dot flag as an
			// int where any nonzero value is true, then the grade and the id.
			return new TableInfo((Locale) in.readSerializable(), in.readInt() != 0, in.readInt(), in.readString());
		}

		@Override
		public TableInfo[] newArray(int size) {
			return new TableInfo[size];
		}
	};

	private final Locale locale;
	private final boolean eightDot;
	private final int grade;
	private final String id;

	public TableInfo(Locale locale, boolean eightDot, int grade, String id) {
		this.locale = locale;
		this.eightDot = eightDot;
		this.grade = grade;
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(locale);
		out.writeInt(eightDot ? 1 : 0);
		out.writeInt(grade);
		out.writeString(id);
	}
}

package com.garleza.audioreader.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file path with a begin and an end time.
 */
public class Triple implements Parcelable {
	
	public String filename;
	
	public long begin;
	
	public long end;
	
	public Triple(String path, long begin, long end) {
		this.filename = path;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public String toString() {
		return "Triple [path=" + filename + ", begin=" + begin
				+ ", end=" + end + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeLong(begin);
		dest.writeLong(end);
	}
	
	// this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<Triple> CREATOR = new Parcelable.Creator<Triple>() {
    	@Override
    	public Triple createFromParcel(Parcel source) {
    		String filename = source.readString();
    		long begin = source.readLong();
    		long end = source.readLong();
    		return new Triple(filename, begin, end);
    	}

    	@Override
    	public Triple[] newArray(int size) {
    		return new Triple[size];
    	}
    };
}

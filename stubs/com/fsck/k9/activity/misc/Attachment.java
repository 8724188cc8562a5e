package com.fsck.k9.activity.misc;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * K-9 Mail replacement (stubs/): a file being attached to a message being written. The loaders
 * fill in name, type and size (METADATA), then copy the content to `filename` (COMPLETE).
 */
public class Attachment implements Parcelable {
    public enum LoadingState { URI_ONLY, METADATA, COMPLETE, CANCELLED }

    public LoadingState state;
    public int loaderId;
    public String contentType;
    public String name;
    public long size;
    public Uri uri;
    public String filename;

    public Attachment() {
    }

    private Attachment(Parcel in) {
        state = (LoadingState) in.readSerializable();
        loaderId = in.readInt();
        contentType = in.readString();
        name = in.readString();
        size = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        filename = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(state);
        dest.writeInt(loaderId);
        dest.writeString(contentType);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeParcelable(uri, flags);
        dest.writeString(filename);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}

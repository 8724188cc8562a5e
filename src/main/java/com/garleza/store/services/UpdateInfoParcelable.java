/*
 * Carries one update entry across binder calls as an eleven-field Parcelable. writeToParcel writes
 * the fields in a fixed order, and CREATOR.createFromParcel reads them back in that same order, so
 * the two must change together. The public constructor routes values through the setters, four of
 * which decode HTML entities in the text fields, while unparceling assigns fields directly.
 */
package com.garleza.store.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.tecnick.htmlutils.htmlentities.HTMLEntities;

public class UpdateInfoParcelable implements Parcelable
{
    /**
     * Required by the Parcelable contract; the binder proxies use it to rebuild single objects and
     * typed lists from a reply.
     */
    public final static Parcelable.Creator<UpdateInfoParcelable> CREATOR =
    new Parcelable.Creator<UpdateInfoParcelable>()
    {
        public UpdateInfoParcelable[] newArray(int size)
        {
            return new UpdateInfoParcelable[size];
        }

        public UpdateInfoParcelable createFromParcel(Parcel source)
        {
        	// Boxed here, then unboxed into the field's long. readLong never yields null.
        	Long id;
        	String identifier;
            String url;
            String hash;

            int version;
            int lastMajorVersion;

            String title;
            String titleRead;
            String description;
            String descriptionRead;

            String locale;
            
            id = source.readLong();
            // Each read must match the position that writeToParcel used; reading one field early
            // shifts every later value.
            identifier = source.readString();
            url = source.readString();
            hash = source.readString();
            version = source.readInt();
            lastMajorVersion = source.readInt();
            title = source.readString();
            titleRead = source.readString();
            description = source.readString();
            descriptionRead = source.readString();
            locale = source.readString();

            // The fields are assigned directly, bypassing the setters, because the sender already
            // stored the four text fields in decoded form and they must not be decoded again.
            UpdateInfoParcelable info = new UpdateInfoParcelable();
            info.id = id;
            info.identifier = identifier;
            info.url = url;
            info.hash = hash;
            info.version = version;
            info.lastMajorVersion = lastMajorVersion;
            info.title = title;
            info.titleRead = titleRead;
            info.description = description;
            info.descriptionRead = descriptionRead;
            info.locale = locale;
            return info;
        }
    };

    private long id;
    private String identifier;
    private String url;
    private String hash;

    private int version;
    private int lastMajorVersion;

    private String title;
    private String titleRead;
    private String description;
    private String descriptionRead;

    private String locale;

    /**
     * Leaves strings null and numbers zero; createFromParcel uses it and then fills the fields
     * directly.
     */
    public UpdateInfoParcelable()
    {
    }

    /**
     * Text arguments pass through setters, so title, titleRead, description and descriptionRead
     * are stored decoded, while the other strings are kept as given.
     */
    public UpdateInfoParcelable(long id, String identifier, String url, String hash, int version, int lastMajorVersion,
    							String title, String titleRead, String description, String descriptionRead,
    							String locale)
    {
        setId(id);
        setIdentifier(identifier);
        setUrl(url);
        setHash(hash);

        setVersion(version);
        setLastMajorVersion(lastMajorVersion);
        
        setTitle(title);
        setTitleRead(titleRead);
        setDescription(description);
        setDescriptionRead(descriptionRead);
        
        setLocale(locale);
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public void setVersion(int version) { this.version = version; }

    public void setLastMajorVersion(int lastMajorVersion) { this.lastMajorVersion = lastMajorVersion; }

    /**
     * unhtmlentities turns entity references into characters, so a title passed as Tom &amp; Jerry
     * is stored as Tom & Jerry; the other three text setters do the same.
     */
    public void setTitle(String title) { this.title = HTMLEntities.unhtmlentities(title); }

    public void setTitleRead(String titleRead) { this.titleRead = HTMLEntities.unhtmlentities(titleRead); }

    public void setDescription(String description) { this.description = HTMLEntities.unhtmlentities(description); }

    public void setDescriptionRead(String descriptionRead) { this.descriptionRead = HTMLEntities.unhtmlentities(descriptionRead); }

    public void setLocale(String locale) { this.locale = locale; }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is the wire format: id, identifier, url, hash, version, lastMajorVersion,
        // title, titleRead, description, descriptionRead, locale, matching createFromParcel one
        // for one; a field added here must be read at the same position there.
        dest.writeLong(id);
        dest.writeString(identifier);
        dest.writeString(url);
        dest.writeString(hash);
        dest.writeInt(version);
        dest.writeInt(lastMajorVersion);
        dest.writeString(title);
        dest.writeString(titleRead);
        dest.writeString(description);
        dest.writeString(descriptionRead);
        dest.writeString(locale);
    }
}

package com.garleza.browser.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.utilities.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two pages are the same page when their URLs match. Title and last node text play no part in
 * equality.
 */
public class PageInformation implements Parcelable {
    public static final Parcelable.Creator<PageInformation> CREATOR = new Creator<PageInformation>() {

        @Override
        public PageInformation createFromParcel(Parcel in) {
            return new PageInformation(in);
        }

        @Override
        public PageInformation[] newArray(int size) {
            return new PageInformation[size];
        }
    };
    /**
     * The key used for the title part
     */
    private String title;
    /**
     * The key used for the URL part
     */
    private String url;
    /**
     * Will contain the text part of the last AccessibilityNode that was
     * clicked.
     */
    private String lastOverAsccessibilityNodeText;

    /**
     * Restore the PageInformation from the given parcel.
     *
     * @param in the parcel where are stored data
     */
    private PageInformation(Parcel in) {
        // Read order must match writeToParcel: title, url, then last node text.
        title = in.readString();
        url = in.readString();
        lastOverAsccessibilityNodeText = in.readString();
    }

    /**
     * Create the page information from the JSONObject for which the keys url
     * and/or title are supposed to be defined.
     *
     * @param jsonObject the json object that has previously been marshalled to String
     */
    public PageInformation(JSONObject jsonObject) {
        // optString gives "" for a missing key, so a JSON without "url" yields an empty URL
        // instead of failing the null check.
        this(jsonObject.optString("title"), jsonObject.optString("url"));
        // A missing key gives "" here, and toJSON then writes that "" back because it is non-null.
        lastOverAsccessibilityNodeText = jsonObject
                .optString("lastOverAsccessibilityNodeText");
    }

    /**
     * Create the page information without title
     *
     * @param url the URL of the page
     */
    public PageInformation(String url) {
        this(null, url);
    }

    /**
     * Create the page information
     *
     * @param title The title of the page that is used for display information
     * @param url   the URL of the page
     */
    public PageInformation(String title, String url) {
        // Only this constructor path enforces a non-null URL.
        if (url == null)
            throw new NullPointerException("url musn't be null !");
        this.title = title;
        this.url = url;
    }

    /**
     * @return the lastOverAsccessibilityNodeText
     */
    public String getLastOverAsccessibilityNodeText() {
        return lastOverAsccessibilityNodeText;
    }

    public void setLastOverAsccessibilityNodeText(
            String last) {
        lastOverAsccessibilityNodeText = last;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object == this)
            result = true;
        else if (object != null && object instanceof PageInformation)
            result = url.equals(((PageInformation) object).url);
        return result;
    }

    /**
     * Return the text to be used for display this note in a list, a combo box,
     * or elsewhere where the viewer can't fill more than one line. Can be the
     * title if the title is at least one character length, else the URL, if the
     * title is null or it length is equal to 0.
     *
     * @return return the title of the key or the URL if not title is provided
     */
    public String getDisplayText() {
        // An empty title falls back to the URL just like a null one.
        return title != null && title.length() > 0 ? title : url;
    }

    /**
     * @return the title
     */
    public String getKeyTitle() {
        return title;
    }

    /**
     * @return the URL
     */
    public String getKeyUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    /**
     * Set the title of the bookmark
     *
     * @param title the title of the page
     */
    public void setKeyTitle(String title) {
        this.title = title;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Create a JSONObject that can be marshaled to String for storing bookmarks
     *
     * @return the JSONObject for which the class can be restored with
     * {@link #PageInformation(JSONObject)}
     * @throws JSONException
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        // JSONObject.put removes the key for a null value, so a null title is not stored and reads
        // back as "".
        result.put("title", title);
        result.put("url", url);
        if (lastOverAsccessibilityNodeText != null)
            result.put(
                    "lastOverAsccessibilityNodeText",
                    lastOverAsccessibilityNodeText);
        return result;
    }

    @Override
    public String toString() {
        return Debug.createMessage(title, ":", url);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(lastOverAsccessibilityNodeText);
    }
}

/*
 * Holds one purchase record parsed from a JSON string returned by the billing service, and lets it
 * pass between Android components as a Parcelable. createFromJson builds an instance from a string
 * and fills keys the JSON lacks with defaults. writeToParcel and CREATOR write and rebuild the
 * same seven fields in one fixed order, so a record survives a round trip through a Parcel
 * unchanged.
 */
package com.garleza.license.playstore;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaystorePurchaseInfo implements Parcelable {
    private static final String TAG = PlaystorePurchaseInfo.class.getSimpleName();
    public boolean autoRenewing = false;
    public String orderId;
    public String productId;
    public long purchaseTime;
    /**
     * Holds -1 when the JSON had no purchaseState key.
     */
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;

    public PlaystorePurchaseInfo(boolean autoRenewing, String orderId, String productId, long purchaseTime, int purchaseState, String developerPayload, String purchaseToken) {
        this.autoRenewing = autoRenewing;
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public static PlaystorePurchaseInfo createFromJson(String jsonString) {
        try {
            // A null string skips parsing and falls through to the final return null.
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Each key is optional. A missing key becomes false, an empty string, 0, or -1 for
                // purchaseState, so a missing key never leaves a null field.
                boolean autoRenewing = (jsonObject.has("autoRenewing") ? jsonObject.getBoolean("autoRenewing") : false);
                String orderId = (jsonObject.has("orderId") ? jsonObject.getString("orderId") : "");
                String productId = (jsonObject.has("productId") ? jsonObject.getString("productId") : "");
                long purchaseTime = (jsonObject.has("purchaseTime") ? jsonObject.getLong("purchaseTime") : 0);
                int purchaseState = (jsonObject.has("purchaseState") ? jsonObject.getInt("purchaseState") : -1);
                String developerPayload = (jsonObject.has("developerPayload") ? jsonObject.getString("developerPayload") : "");
                String purchaseToken = (jsonObject.has("purchaseToken") ? jsonObject.getString("purchaseToken") : "");
                return new PlaystorePurchaseInfo(autoRenewing, orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken);
            }
        } catch (JSONException exception) {
            Log.w(TAG, "JSONException while creating from JSON", exception);
            return null;
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getName() + "@" + hashCode() + " : autoRenewing = " + autoRenewing + " / orderId = " + orderId + " / productId = " + productId + " / purchaseTime = " + purchaseTime + " / purchaseState = " + purchaseState + " / developerPayload = " + developerPayload + " / purchaseToken = " + purchaseToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as int 1 or 0. The write order here must match the reads in
        // CREATOR exactly, or values land in the wrong fields.
        dest.writeInt((autoRenewing ? 1 : 0));
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeLong(purchaseTime);
        dest.writeInt(purchaseState);
        dest.writeString(developerPayload);
        dest.writeString(purchaseToken);
    }

    public static final Parcelable.Creator<PlaystorePurchaseInfo> CREATOR = new Creator<PlaystorePurchaseInfo>() {
        @Override
        public PlaystorePurchaseInfo createFromParcel(Parcel source) {
            // Any stored value other than 1 reads back as false.
            boolean autoRenewing = (source.readInt() == 1);
            String orderId = source.readString();
            String productId = source.readString();
            long purchaseTime = source.readLong();
            int purchaseState = source.readInt();
            String developerPayload = source.readString();
            String purchaseToken = source.readString();

            return new PlaystorePurchaseInfo(autoRenewing, orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken);
        }

        @Override
        public PlaystorePurchaseInfo[] newArray(int size) {
            return new PlaystorePurchaseInfo[size];
        }
    };
}

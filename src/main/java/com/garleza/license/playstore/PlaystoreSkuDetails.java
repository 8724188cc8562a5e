/*
 * Holds one product's details parsed from an entry of the billing service's DETAILS_LIST: display
 * price, price in micros, currency code, title and description. createFromJson fills keys the JSON
 * lacks with defaults. The Parcelable methods write and rebuild the seven fields in one fixed
 * order, so instances can be handed between components.
 */
package com.garleza.license.playstore;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaystoreSkuDetails implements Parcelable {
    private static final String TAG = PlaystoreSkuDetails.class.getSimpleName();
    public String productId;
    public String type;
    public String price;
    public long price_amount_micros;
    public String price_currency_code;
    public String title;
    public String description;

    public PlaystoreSkuDetails(String productId, String type, String price, long price_amount_micros, String price_currency_code, String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.price_amount_micros = price_amount_micros;
        this.price_currency_code = price_currency_code;
        this.title = title;
        this.description = description;
    }

    public static PlaystoreSkuDetails createFromJson(String jsonString) {
        try {
            // A parsing failure, including a value of the wrong type, is logged as a warning and
            // returns null, so getSkuDetails skips that entry.
            JSONObject jsonObject = new JSONObject(jsonString);

            // A missing string key becomes an empty string and a missing price_amount_micros
            // becomes 0, so absent keys never leave a null field.
            String productId = (jsonObject.has("productId") ? jsonObject.getString("productId") : "");
            String type = (jsonObject.has("type") ? jsonObject.getString("type") : "");
            String price = (jsonObject.has("price") ? jsonObject.getString("price") : "");
            long price_amount_micros = (jsonObject.has("price_amount_micros") ? jsonObject.getLong("price_amount_micros") : 0);
            String price_currency_code = (jsonObject.has("price_currency_code") ? jsonObject.getString("price_currency_code") : "");
            String title = (jsonObject.has("title") ? jsonObject.getString("title") : "");
            String description = (jsonObject.has("description") ? jsonObject.getString("description") : "");
            return new PlaystoreSkuDetails(productId, type, price, price_amount_micros, price_currency_code, title, description);
        } catch (JSONException exception) {
            Log.w(TAG, "JSONException while creating from JSON", exception);
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "@" + hashCode() + " : productId = " + productId + " / type = " + type + " / price = " + price + " / price_amount_micros = " + price_amount_micros + " / price_currency_code = " + price_currency_code + " / title = " + title + " / description = " + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the read order in createFromParcel, so adding a field means
        // changing both in step.
        dest.writeString(productId);
        dest.writeString(type);
        dest.writeString(price);
        dest.writeLong(price_amount_micros);
        dest.writeString(price_currency_code);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<PlaystoreSkuDetails> CREATOR = new Creator<PlaystoreSkuDetails>() {
        @Override
        public PlaystoreSkuDetails createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel wrote them: productId, type,
            // price, then the long price_amount_micros and the remaining strings.
            String productId = source.readString();
            String type = source.readString();
            String price = source.readString();
            long price_amount_micros = source.readLong();
            String price_currency_code = source.readString();
            String title = source.readString();
            String description = source.readString();
            return new PlaystoreSkuDetails(productId, type, price, price_amount_micros, price_currency_code, title, description);
        }

        @Override
        public PlaystoreSkuDetails[] newArray(int size) {
            return new PlaystoreSkuDetails[size];
        }
    };
}

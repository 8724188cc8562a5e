/*
 * Stand-in for Google Play services sign-in (google-api-client-android's GoogleAccountCredential): it keeps
 * the chosen account, but no Google sign-in exists here, so it adds no token to the requests it initializes.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private String accountName;

    public static GoogleAccountCredential usingAudience(Context context, String audience) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}

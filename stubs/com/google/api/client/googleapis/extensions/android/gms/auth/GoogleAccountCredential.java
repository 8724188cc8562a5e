/*
 * Stand-in for Google Play services sign-in (google-api-client-android's GoogleAccountCredential):
 * keeps the audience and the chosen account; no Google sign-in exists here, so it adds no token to requests.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;
    private final String scope;
    private String accountName;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public static GoogleAccountCredential usingAudience(Context context, String audience) {
        return new GoogleAccountCredential(context, "audience:" + audience);
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}

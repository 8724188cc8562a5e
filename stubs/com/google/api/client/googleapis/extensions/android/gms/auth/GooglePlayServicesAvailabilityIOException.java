/*
 * Stand-in for google-api-client-android's exception: Google Play services are missing or out of date.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityIOException extends UserRecoverableAuthIOException {

    public GooglePlayServicesAvailabilityIOException(String message, Intent intent) {
        super(message, intent);
    }
}

package com.fsck.k9;

import android.content.Context;
import android.net.Uri;

/**
 * Garleza's addition to K-9 (written from its callers): the content URIs of the mail providers,
 * under this app's package ("<package>.provider.email", "<package>.attachmentprovider").
 */
public class GarlezaK9ProvidersHelper {
    public enum AvailableK9Providers {
        EMAIL_PROVIDER(".provider.email"), ATTACHMENT_PROVIDER(".attachmentprovider");

        private final String suffix;

        AvailableK9Providers(String suffix) {
            this.suffix = suffix;
        }

        public String getAuthority(Context context) {
            return context.getPackageName() + suffix;
        }
    }

    public static Uri getUriOfProvider(Context context, AvailableK9Providers provider, String path) {
        return Uri.parse("content://" + provider.getAuthority(context) + "/" + path);
    }

    /** The content of attachment `id` of the account, readable with openInputStream. */
    public static Uri getAttachmentUri(Context context, Account account, long id) {
        return getUriOfProvider(context, AvailableK9Providers.ATTACHMENT_PROVIDER, account.getUuid() + "/" + id);
    }
}

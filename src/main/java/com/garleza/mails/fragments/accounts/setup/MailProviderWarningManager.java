/*
 * Looks up a warning text for a mail provider domain. Each enum constant holds a string resource
 * and a list of domains. Lookup returns the first constant whose list contains the provider
 * exactly, and its message is formatted with the provider as the argument. Providers found in no
 * list give null.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.content.res.Resources;

import com.garleza.mails.R;

import java.util.Arrays;
import java.util.List;

public class MailProviderWarningManager {

    public static String getWarningMessageForProvider(Resources aRessources, String aProvider) {
        String result = null;
        MailProviderWarningMessage warningMessage = MailProviderWarningMessage.getFromProvider(aProvider);
        if (warningMessage != null) {
            // The provider name is supplied as the format argument of the warning string.
            result = aRessources.getString(warningMessage.messageStringId, aProvider);
        }
        return result;
    }

    private enum MailProviderWarningMessage {
        /**
         * One constant covers four domains, all sharing the same warning message.
         */
        Google(R.string.garleza_mails_mail_provider_warning_gmail, "gmail.com", "google.com", "android.com", "auone.jp");

        private List<String> providersList = null;
        private int messageStringId = -1;

        MailProviderWarningMessage(int messageStringId, String... aProviderList) {
            this.messageStringId = messageStringId;
            this.providersList = Arrays.asList(aProviderList);
        }

        private static MailProviderWarningMessage getFromProvider(String aProvider) {
            MailProviderWarningMessage result = null;
            for (MailProviderWarningMessage enumValue : MailProviderWarningMessage.values()) {
                // contains is an exact, case-sensitive match, e.g. "Gmail.com" finds nothing; a
                // null provider matches no list here.
                if (enumValue != null && enumValue.providersList != null && enumValue.providersList.contains(aProvider)) {
                    result = enumValue;
                    break;
                }
            }
            return result;
        }
    }
}

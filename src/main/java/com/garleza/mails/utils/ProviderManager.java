/*
 * Reads the providers.xml resource tag by tag and builds a Provider only once a provider tag with
 * the wanted domain appears. Incoming and outgoing tags count only after that match. The first
 * outgoing tag completes and returns the provider. Any read or URI error is logged and gives null,
 * as does a domain that never matches.
 */
package com.garleza.mails.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.garleza.mails.R;

import java.net.URI;

/**
 * Finds the server settings of well-known mail domains in res/xml/providers.xml:
 * &lt;provider domain=".."&gt;&lt;incoming uri="imap+ssl+://host" username="$email"/&gt;&lt;outgoing .../&gt;&lt;/provider&gt;.
 * Templates use $email, $user and $domain.
 */
public class ProviderManager {

    /**
     * Holds the raw templates as read; placeholders such as $email are left unreplaced here.
     */
    public static class Provider {
        public String id;
        public String domain;
        public URI incomingUriTemplate;
        public String incomingUsernameTemplate;
        public URI outgoingUriTemplate;
        public String outgoingUsernameTemplate;
    }

    /** The provider whose domain matches (case-insensitively), or null. */
    public static Provider findProviderForDomain(Context context, String domain) {
        try {
            XmlResourceParser xml = context.getResources().getXml(R.xml.providers);
            Provider provider = null;
            int type;
            while ((type = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                // The domain is compared ignoring case; a null domain throws here and ends in the
                // catch, giving null.
                if ("provider".equals(tag) && domain.equalsIgnoreCase(xml.getAttributeValue(null, "domain"))) {
                    provider = new Provider();
                    provider.id = xml.getAttributeValue(null, "id");
                    provider.domain = domain;
                } else if (provider != null && "incoming".equals(tag)) {
                    provider.incomingUriTemplate = new URI(xml.getAttributeValue(null, "uri"));
                    provider.incomingUsernameTemplate = xml.getAttributeValue(null, "username");
                } else if (provider != null && "outgoing".equals(tag)) {
                    provider.outgoingUriTemplate = new URI(xml.getAttributeValue(null, "uri"));
                    provider.outgoingUsernameTemplate = xml.getAttributeValue(null, "username");
                    // Returning at the outgoing tag expects the incoming tag to come before it
                    // within the provider.
                    return provider;
                }
            }
        } catch (Exception e) {
            Log.e("ProviderManager", "Error while trying to load provider settings.", e);
        }
        return null;
    }
}

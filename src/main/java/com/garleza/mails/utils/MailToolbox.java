package com.garleza.mails.utils;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.helper.HtmlConverter;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.internet.MimeUtility;
import com.garleza.mails.R;

import jakarta.mail.Multipart;
import jakarta.mail.Part;

/**
 * Helpers shared by the mail screens: addresses, ports, security and folder names, message text.
 */
public class MailToolbox {

    /**
     * Splits "user@domain" at the last '@'. Without '@' the whole text is the user and the domain
     * is "".
     */
    public static String[] splitEmail(String email) {
        int at = email.lastIndexOf('@');
        return at < 0 ? new String[]{email, ""} : new String[]{email.substring(0, at), email.substring(at + 1)};
    }

    /**
     * The usual port of a protocol ("imap", "pop3" or "smtp") for a security suffix ("", "+ssl",
     * "+ssl+", "+tls", "+tls+").
     */
    public static int getDefaultPort(String protocol, String security) {
        boolean ssl = security != null && security.trim().startsWith("+ssl");
        if ("pop3".equals(protocol)) {
            return ssl ? 995 : 110;
        } else if ("smtp".equals(protocol)) {
            return ssl ? 465 : 587;
        }
        return ssl ? 993 : 143;
    }

    public static String getDisplaySecurityName(Context context, String security) {
        return context.getResources().getStringArray(securityArray(security))[0];
    }

    public static String getReadSecurityName(Context context, String security) {
        return context.getResources().getStringArray(securityArray(security))[1];
    }

    private static int securityArray(String security) {
        String s = security == null ? "" : security.trim();
        return s.equals("+ssl+") ? R.array.garleza_mails_security_type_sslRequired
                : s.equals("+ssl") ? R.array.garleza_mails_security_type_ssl
                : s.equals("+tls+") ? R.array.garleza_mails_security_type_tlsRequired
                : s.equals("+tls") ? R.array.garleza_mails_security_type_tls : R.array.garleza_mails_security_type_none;
    }

    /** The inbox under its translated name; other folders under their own. */
    public static String getFriendlyFolderName(Context context, Account account, String folder) {
        if (folder != null && folder.equalsIgnoreCase(account.getInboxFolderName())) {
            return context.getString(R.string.special_mailbox_name_inbox);
        }
        return folder;
    }

    public static String getHTMLBody(Context context, Message message) {
        return getHTMLBody(context, message, false);
    }

    /**
     * The message text as HTML: its text/html part, else its text/plain part with line breaks as
     * "<br/>". A message without text gives "". The whole message is stored locally, so the
     * preview flag changes nothing.
     */
    public static String getHTMLBody(Context context, Message message, boolean previewOnly) {
        try {
            String html = findText(message.getMimeMessage(), "text/html");
            if (html != null) {
                return html;
            }
            String text = findText(message.getMimeMessage(), "text/plain");
            return text != null ? HtmlConverter.textToHtml(text) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String findText(Part part, String type) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                String found = findText(mp.getBodyPart(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (part.isMimeType(type) && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            return part.getContent().toString();
        }
        return null;
    }

    /** The "filename" of a Content-Disposition value, or null. */
    public static String getRealFileName(String disposition) {
        return MimeUtility.getHeaderParameter(disposition, "filename");
    }

    /** How an account is named in lists: its description, else its address. */
    public static String toFriendly(Account account) {
        String description = account.getDescription();
        return description != null && !description.trim().isEmpty() ? description : account.getEmail();
    }
}

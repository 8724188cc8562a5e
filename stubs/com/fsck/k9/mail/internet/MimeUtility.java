package com.fsck.k9.mail.internet;

import android.webkit.MimeTypeMap;

import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.store.LocalStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.ParameterList;

/** K-9 Mail replacement (stubs/): MIME header helpers and attachment collection, over Jakarta Mail. */
public class MimeUtility {

    /** Unfolds a header value and decodes its RFC 2047 words; null stays null. */
    public static String unfoldAndDecode(String s) {
        if (s == null) {
            return null;
        }
        String unfolded = s.replaceAll("\r|\n", "");
        try {
            return jakarta.mail.internet.MimeUtility.decodeText(unfolded);
        } catch (UnsupportedEncodingException e) {
            return unfolded;
        }
    }

    /**
     * A parameter of a header value such as "attachment; filename=a.pdf". A null name gives the
     * value before the first ';'. Missing gives null.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        int semi = header.indexOf(';');
        if (name == null) {
            return (semi < 0 ? header : header.substring(0, semi)).trim();
        }
        if (semi < 0) {
            return null;
        }
        try {
            String value = new ParameterList(header.substring(semi)).get(name);
            return value != null ? jakarta.mail.internet.MimeUtility.decodeText(value) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getHeaderParameter(mimeType, null).toLowerCase());
    }

    /**
     * The attachment parts of a message, in document order: every leaf part whose disposition is
     * "attachment" or that carries a file name.
     */
    public static List<Part> collectAttachments(Message message) throws MessagingException {
        List<Part> result = new ArrayList<Part>();
        List<BodyPart> parts = new ArrayList<BodyPart>();
        try {
            Object content = message.getMimeMessage().getContent();
            if (content instanceof Multipart) {
                collect((Multipart) content, parts);
            }
        } catch (Exception e) {
            throw new MessagingException("Unable to read the message parts", e);
        }
        for (int i = 0; i < parts.size(); i++) {
            result.add(new LocalStore.LocalAttachmentBodyPart(message.getId() * 1000 + i, parts.get(i)));
        }
        return result;
    }

    private static void collect(Multipart multipart, List<BodyPart> out) throws Exception {
        for (int i = 0; i < multipart.getCount(); i++) {
            BodyPart part = multipart.getBodyPart(i);
            Object content = part.isMimeType("multipart/*") ? part.getContent() : null;
            if (content instanceof Multipart) {
                collect((Multipart) content, out);
            } else if (jakarta.mail.Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
                out.add(part);
            }
        }
    }
}

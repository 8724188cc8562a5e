/*
 * Keeps the state of one outgoing mail and maps it onto the flat row list of the compose screen. A
 * mail is started by createFromMessage. processQuotedHtmlContent then fills its text or quote once
 * the original message has been loaded. It is edited row by row through setValue, deleteField and
 * setAttachment, and buildMessage finally turns it into a MIME message. A row is addressed by a
 * TARGET_FIELD plus an index within that field. Only the three address lists and the attachment
 * list vary in length; all other rows are single.
 */
package com.garleza.mails.fragments.compose;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.activity.misc.Attachment;
import com.fsck.k9.helper.HtmlConverter;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.garleza.mails.R;
import com.garleza.mails.utils.MailToolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * The mail being written: recipients, subject, text and attachments, shown as the rows of the
 * compose screen. Rows run TO entries, ADD_TO, CC entries, ADD_CC, BCC entries, ADD_BCC, SUBJECT,
 * MESSAGE, ATTACHMENT entries, ADD_ATTACHMENT, SEND.
 */
public class MailData {

    /**
     * TO, CC, BCC and ATTACHMENT are repeated rows indexed from 0; NOTHING has no rows (getCount
     * gives 0); every other value is exactly one row.
     */
    public enum TARGET_FIELD {TO, CC, BCC, ADD_TO, ADD_CC, ADD_BCC, SUBJECT, MESSAGE, ATTACHMENT, ADD_ATTACHMENT, SEND, NOTHING}

    /**
     * Decides how createFromMessage, processQuotedHtmlContent and buildMessage use the original;
     * NEW_MESSAGE and SEND_TO fall into their default branches and get no special handling here.
     */
    public enum ActionType {NEW_MESSAGE, SEND_TO, REPLY, REPLY_ALL, FORWARD, EDIT_DRAFT}

    /**
     * Each of the twelve TARGET_FIELD values is put below, so getLabelID never unboxes a missing
     * entry.
     */
    private static final HashMap<TARGET_FIELD, Integer> LABELS = new HashMap<TARGET_FIELD, Integer>();

    static {
        LABELS.put(TARGET_FIELD.TO, R.array.garleza_mails_compose_message_to_label);
        LABELS.put(TARGET_FIELD.CC, R.array.garleza_mails_compose_message_cc_label);
        LABELS.put(TARGET_FIELD.BCC, R.array.garleza_mails_compose_message_bcc_label);
        LABELS.put(TARGET_FIELD.ADD_TO, R.array.garleza_mails_compose_message_addto_label);
        LABELS.put(TARGET_FIELD.ADD_CC, R.array.garleza_mails_compose_message_addcc_label);
        LABELS.put(TARGET_FIELD.ADD_BCC, R.array.garleza_mails_compose_message_addbcc_label);
        LABELS.put(TARGET_FIELD.SUBJECT, R.array.garleza_mails_compose_message_subject_label);
        LABELS.put(TARGET_FIELD.MESSAGE, R.array.garleza_mails_compose_message_message_label);
        LABELS.put(TARGET_FIELD.ATTACHMENT, R.array.garleza_mails_compose_message_attachment_label);
        LABELS.put(TARGET_FIELD.ADD_ATTACHMENT, R.array.garleza_mails_compose_message_add_attachment_label);
        LABELS.put(TARGET_FIELD.SEND, R.array.garleza_mails_compose_message_send_label);
        LABELS.put(TARGET_FIELD.NOTHING, R.array.garleza_mails_empty);
    }

    /** Set by every change; the compose screen reads it to know a draft needs saving. */
    public boolean dataChanged = false;

    private final Context mContext;
    private final ActionType mAction;
    private final ArrayList<String> to = new ArrayList<String>();
    private final ArrayList<String> cc = new ArrayList<String>();
    private final ArrayList<String> bcc = new ArrayList<String>();
    private String subject = "";
    private String message = "";
    /**
     * Stays empty unless a reply or forward has been processed; buildMessage appends it after the
     * message and the signature.
     */
    private String quote = "";
    private final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    private Message originalMessage = null;
    /**
     * Stays 0 for anything but an edited draft.
     */
    private long draftId = 0;

    private MailData(Context context, ActionType action) {
        mContext = context;
        mAction = action;
    }

    /**
     * Starts a mail for the action: replies go to the sender (reply-all also to the other
     * recipients, without myEmail) with "Re: ", a forward gets "Fwd: ", a draft comes back as it
     * was saved.
     */
    public static MailData createFromMessage(Context context, Message original, ActionType action, String myEmail) {
        MailData data = new MailData(context, action);
        // A new message with no original starts with every list and text empty.
        if (original == null) {
            return data;
        }
        data.originalMessage = original;
        String subject = original.getSubject();
        try {
            switch (action) {
                case REPLY:
                case REPLY_ALL:
                    // Reply-To addresses are added as they are, without the own-address or
                    // duplicate checks used for reply-all.
                    for (Address a : original.getReplyTo()) {
                        data.to.add(a.getAddress());
                    }
                    // Reply-all adds the original TO recipients to the to list and its CC
                    // recipients to cc, each through addUnlessMine.
                    if (action == ActionType.REPLY_ALL) {
                        for (Address a : original.getRecipients(Message.RecipientType.TO)) {
                            addUnlessMine(data.to, a, myEmail);
                        }
                        for (Address a : original.getRecipients(Message.RecipientType.CC)) {
                            addUnlessMine(data.cc, a, myEmail);
                        }
                    }
                    // The prefix check ignores case, so "RE: Hello" is kept unchanged while
                    // "Hello" becomes "Re: Hello".
                    data.subject = subject.toLowerCase().startsWith("re:") ? subject : "Re: " + subject;
                    break;
                case FORWARD:
                    data.subject = subject.toLowerCase().startsWith("fwd:") ? subject : "Fwd: " + subject;
                    break;
                case EDIT_DRAFT:
                    for (Address a : original.getRecipients(Message.RecipientType.TO)) {
                        data.to.add(a.getAddress());
                    }
                    for (Address a : original.getRecipients(Message.RecipientType.CC)) {
                        data.cc.add(a.getAddress());
                    }
                    for (Address a : original.getRecipients(Message.RecipientType.BCC)) {
                        data.bcc.add(a.getAddress());
                    }
                    data.subject = subject;
                    // Read back through getDraftId.
                    data.draftId = original.getId();
                    break;
                default:
                    break;
            }
        } catch (MessagingException e) {
            Log.e("MailData", "Unable to read the original recipients", e);
        }
        return data;
    }

    private static void addUnlessMine(List<String> list, Address a, String myEmail) {
        // The own address is compared ignoring case, but duplicates are found with exact string
        // comparison.
        if (!a.getAddress().equalsIgnoreCase(myEmail) && !list.contains(a.getAddress())) {
            list.add(a.getAddress());
        }
    }

    public void setOriginalMessage(Message original) {
        originalMessage = original;
    }

    /**
     * Takes the text of the loaded original: a draft's text becomes the message; a reply or
     * forward keeps it as the quote sent below the message.
     */
    public void processQuotedHtmlContent(Message original) {
        if (original == null) {
            return;
        }
        // getHTMLBody writes plain-text line breaks as "<br/>"; they are turned back into newlines
        // before the HTML is converted to text.
        String text = HtmlConverter.htmlToText(MailToolbox.getHTMLBody(mContext, original).replace("<br/>", "\n"));
        if (mAction == ActionType.EDIT_DRAFT) {
            message = text;
        } else if (mAction == ActionType.REPLY || mAction == ActionType.REPLY_ALL || mAction == ActionType.FORWARD) {
            Address[] from = original.getFrom();
            Date sentDate = original.getSentDate();
            // Example: a sender and a sent date give "sender, formatted date:"; with no sender the
            // line starts with ", ".
            String header = (from.length > 0 ? from[0].toString() : "") + ", "
                    + (sentDate == null ? "" : DateUtils.formatDateTime(mContext, sentDate.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)) + ":";
            StringBuilder sb = new StringBuilder("\n\n").append(header).append('\n');
            // The -1 limit keeps trailing empty lines, so "Hi\n" quotes as "> Hi" followed by ">
            // ".
            for (String line : text.split("\n", -1)) {
                // Reply lines get a "> " prefix; forwarded lines are copied bare.
                sb.append(mAction == ActionType.FORWARD ? "" : "> ").append(line).append('\n');
            }
            quote = sb.toString();
        }
    }

    public long getDraftId() {
        return draftId;
    }

    // ---- rows

    public int getCount() {
        // The 7 fixed rows are ADD_TO, ADD_CC, ADD_BCC, SUBJECT, MESSAGE, ADD_ATTACHMENT and SEND.
        return to.size() + cc.size() + bcc.size() + attachments.size() + 7;
    }

    public int getCount(TARGET_FIELD field) {
        switch (field) {
            case TO: return to.size();
            case CC: return cc.size();
            case BCC: return bcc.size();
            case ATTACHMENT: return attachments.size();
            case NOTHING: return 0;
            default: return 1;
        }
    }

    /**
     * Each "add" row shares the list of its kind. Other fields give null, which callers check
     * before use.
     */
    private ArrayList<String> list(TARGET_FIELD field) {
        switch (field) {
            case TO:
            case ADD_TO:
                return to;
            case CC:
            case ADD_CC:
                return cc;
            case BCC:
            case ADD_BCC:
                return bcc;
            default:
                return null;
        }
    }

    public String getDisplayData(TARGET_FIELD field, int index) {
        switch (field) {
            case TO:
            case CC:
            case BCC:
                // An index past the end gives "" rather than throwing.
                return index < list(field).size() ? list(field).get(index) : "";
            case ATTACHMENT:
                // An attachment whose name is not yet known shows as "".
                return index < attachments.size() && attachments.get(index).name != null ? attachments.get(index).name : "";
            case SUBJECT:
                return subject;
            case MESSAGE:
                return message;
            default:
                return "";
        }
    }

    public String getReadData(TARGET_FIELD field, int index) {
        return getDisplayData(field, index);
    }

    /** The text an editor starts from; an "add" row starts empty. */
    public String getDataForEdit(TARGET_FIELD field, int index) {
        // ADD_* rows fall into getDisplayData's default branch, which is how they start as "".
        return getDisplayData(field, index);
    }

    public String getRawData(TARGET_FIELD field) {
        ArrayList<String> l = list(field);
        if (l != null) {
            // Address fields, including their "add" rows, give the whole list joined as "a, b".
            return android.text.TextUtils.join(", ", l);
        }
        return getDisplayData(field, 0);
    }

    public int getLabelID(TARGET_FIELD field) {
        return LABELS.get(field);
    }

    public void setValue(TARGET_FIELD field, String value) {
        setValue(field, value, 0);
    }

    /**
     * An address row takes the new address (emptied, it is removed); an "add" row appends each
     * address of the text (separated by ',' or ';').
     */
    public void setValue(TARGET_FIELD field, String value, int index) {
        // Address text is trimmed; subject and message below are stored untrimmed.
        String v = value == null ? "" : value.trim();
        switch (field) {
            case TO:
            case CC:
            case BCC:
                ArrayList<String> l = list(field);
                // Example: to=[a,b,c] with setValue(TO,"x; y",1) removes b, then inserts y and x
                // at 1, giving [a,x,y,c]. Empty text only removes the entry, and an index past the
                // end only appends.
                if (index < l.size()) {
                    l.remove(index);
                }
                String[] parts = splitAddresses(v);
                for (int i = parts.length - 1; i >= 0; i--) {
                    l.add(Math.min(index, l.size()), parts[i]);
                }
                break;
            case ADD_TO:
            case ADD_CC:
            case ADD_BCC:
                // New addresses always go to the end of the list.
                for (String a : splitAddresses(v)) {
                    list(field).add(a);
                }
                break;
            case SUBJECT:
                subject = value == null ? "" : value;
                break;
            case MESSAGE:
                message = value == null ? "" : value;
                break;
            default:
                // Rows without a value, such as SEND, return here without marking the data
                // changed.
                return;
        }
        dataChanged = true;
    }

    private static String[] splitAddresses(String text) {
        ArrayList<String> result = new ArrayList<String>();
        for (String s : text.split("[,;]")) {
            if (!s.trim().isEmpty()) {
                result.add(s.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    public void addToAddressesFromString(String addresses) {
        setValue(TARGET_FIELD.ADD_TO, addresses);
    }

    public void deleteField(TARGET_FIELD field, int index) {
        // An out-of-range index removes nothing, but the data is still marked changed.
        if (field == TARGET_FIELD.ATTACHMENT) {
            if (index < attachments.size()) {
                attachments.remove(index);
            }
        } else if (list(field) != null && index < list(field).size()) {
            list(field).remove(index);
        }
        dataChanged = true;
    }

    // ---- attachments

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /** Adds the attachment, or replaces the one with the same loader id. */
    public void setAttachment(Attachment attachment) {
        for (int i = 0; i < attachments.size(); i++) {
            // A loader id of -1 never matches, so such attachments are always appended. A
            // replacement returns before the change flag is set.
            if (attachment.loaderId != -1 && attachments.get(i).loaderId == attachment.loaderId) {
                attachments.set(i, attachment);
                return;
            }
        }
        attachments.add(attachment);
        dataChanged = true;
    }

    public void setAttachmentName(int loaderId, String name) {
        for (Attachment a : attachments) {
            if (a.loaderId == loaderId) {
                // Every attachment with this loader id is renamed, and the change flag is left as
                // it was.
                a.name = name;
            }
        }
    }

    // ---- the message

    /**
     * Builds the MIME message from the account's address: text (the account's signature added
     * when sending, then the quote) and each loaded attachment. A reply refers to the original.
     */
    public Message buildMessage(Account account, Message original, boolean draft) {
        try {
            // The session comes from empty properties; it is used only to build the message, not
            // to send it.
            MimeMessage mime = new MimeMessage(Session.getInstance(new java.util.Properties()));
            mime.setFrom(new InternetAddress(account.getEmail(), account.getName(), "UTF-8"));
            setRecipients(mime, jakarta.mail.Message.RecipientType.TO, to);
            setRecipients(mime, jakarta.mail.Message.RecipientType.CC, cc);
            setRecipients(mime, jakarta.mail.Message.RecipientType.BCC, bcc);
            mime.setSubject(subject, "UTF-8");
            mime.setSentDate(new Date());
            // Only replies refer to the original; a forward gets no In-Reply-To or References
            // header.
            if (original != null && (mAction == ActionType.REPLY || mAction == ActionType.REPLY_ALL)
                    && original.getMessageId() != null) {
                mime.setHeader("In-Reply-To", original.getMessageId());
                mime.setHeader("References", original.getMessageId());
            }
            StringBuilder text = new StringBuilder(message);
            String signature = account.getSignature();
            // Drafts are saved without the signature. The "-- " line separates a signature from
            // the text.
            if (!draft && signature != null && !signature.isEmpty()) {
                text.append("\n-- \n").append(signature);
            }
            text.append(quote);
            List<Attachment> files = new ArrayList<Attachment>();
            for (Attachment a : attachments) {
                // Attachments that are not COMPLETE with a cached file are left out of the
                // message.
                if (a.state == Attachment.LoadingState.COMPLETE && a.filename != null) {
                    files.add(a);
                }
            }
            // Without any files the mail is a single UTF-8 text part; otherwise it is multipart,
            // with the text first and then each file.
            if (files.isEmpty()) {
                mime.setText(text.toString(), "UTF-8");
            } else {
                MimeMultipart mp = new MimeMultipart();
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setText(text.toString(), "UTF-8");
                mp.addBodyPart(textPart);
                for (Attachment a : files) {
                    MimeBodyPart part = new MimeBodyPart();
                    part.attachFile(new File(a.filename), a.contentType, null);
                    part.setFileName(a.name);
                    mp.addBodyPart(part);
                }
                mime.setContent(mp);
            }
            // saveChanges fills in headers derived from the content, such as Message-ID, before
            // the message is wrapped.
            mime.saveChanges();
            return new Message(mime);
        } catch (Exception e) {
            // Any failure surfaces unchecked, so callers get either a complete message or an
            // exception.
            throw new IllegalStateException("Unable to build the message", e);
        }
    }

    private static void setRecipients(MimeMessage mime, jakarta.mail.Message.RecipientType type, List<String> addresses)
            throws Exception {
        // Empty lists set no header. Parsing is not strict, so loosely written addresses are
        // accepted.
        if (!addresses.isEmpty()) {
            mime.setRecipients(type, InternetAddress.parse(android.text.TextUtils.join(", ", addresses), false));
        }
    }
}

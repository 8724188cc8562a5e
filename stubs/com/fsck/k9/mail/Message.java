package com.fsck.k9.mail;

import com.fsck.k9.mail.internet.MimeBody;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import jakarta.mail.internet.MimeMessage;

/**
 * K-9 Mail replacement (stubs/): a message as the app sees it, a Jakarta Mail MimeMessage plus the
 * server uid, the local row id, its folder and its flags. Flags set here are written through the
 * folder when the message belongs to one.
 */
public class Message implements Part {
    public enum RecipientType { TO, CC, BCC }

    protected final MimeMessage mMime;
    protected String mUid;
    protected long mId;
    protected Folder mFolder;
    protected final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public Message(MimeMessage mime) {
        mMime = mime;
    }

    public MimeMessage getMimeMessage() {
        return mMime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    public Address[] getFrom() {
        try {
            return Address.from(mMime.getFrom());
        } catch (jakarta.mail.MessagingException e) {
            return new Address[0];
        }
    }

    public Address[] getRecipients(RecipientType type) throws MessagingException {
        jakarta.mail.Message.RecipientType t = type == RecipientType.TO ? jakarta.mail.Message.RecipientType.TO
                : type == RecipientType.CC ? jakarta.mail.Message.RecipientType.CC : jakarta.mail.Message.RecipientType.BCC;
        try {
            return Address.from(mMime.getRecipients(t));
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public Address[] getReplyTo() {
        try {
            return Address.from(mMime.getReplyTo());
        } catch (jakarta.mail.MessagingException e) {
            return getFrom();
        }
    }

    public Date getSentDate() {
        try {
            Date d = mMime.getSentDate();
            // When the Date header is missing or unreadable, this stub returns the epoch (new
            // Date(0)), whereas K-9's MimeMessage returns null.
            return d != null ? d : new Date(0);
        } catch (jakarta.mail.MessagingException e) {
            return new Date(0);
        }
    }

    /** The decoded subject, "" when the message has none. */
    public String getSubject() {
        try {
            String s = mMime.getSubject();
            return s != null ? s : "";
        } catch (jakarta.mail.MessagingException e) {
            return "";
        }
    }

    public String getMessageId() {
        try {
            return mMime.getMessageID();
        } catch (jakarta.mail.MessagingException e) {
            return null;
        }
    }

    @Override
    public Body getBody() {
        return new MimeBody(mMime);
    }

    @Override
    public String getContentType() throws MessagingException {
        return header("Content-Type");
    }

    @Override
    public String getDisposition() throws MessagingException {
        return header("Content-Disposition");
    }

    private String header(String name) throws MessagingException {
        try {
            return mMime.getHeader(name, null);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public Set<Flag> getFlags() {
        return mFlags;
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
        if (mFolder != null && mId > 0) {
            mFolder.storeFlags(this);
        }
    }
}

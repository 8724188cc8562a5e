package com.fsck.k9;

import android.content.SharedPreferences;
import android.util.Base64;

import com.fsck.k9.activity.setup.AccountSetupCheckSettings;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.store.LocalStore;
import com.fsck.k9.mail.store.RemoteStore;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * K-9 Mail replacement (stubs/): one mail account, its server URIs and settings, saved by
 * Preferences under "<uuid>.<key>". Two accounts are equal when their uuids are.
 */
public class Account {
    public static final int DELETE_POLICY_NEVER = 0;
    public static final int DELETE_POLICY_ON_DELETE = 2;

    public enum SortType { SORT_DATE, SORT_SUBJECT, SORT_SENDER }

    private final Preferences mPreferences;
    private final String mUuid;
    private String mStoreUri;
    private String mTransportUri;
    private String mEmail;
    private String mName;
    private String mDescription;
    private String mSignature;
    private String mInboxFolderName;
    private String mDraftsFolderName;
    private String mSentFolderName;
    private String mTrashFolderName;
    private String mArchiveFolderName;
    private String mSpamFolderName;
    private int mDeletePolicy;
    private int mDisplayCount;
    private int mVisibleLimit;
    private boolean mNotifyNewMail;
    private boolean mNotificationShowsUnreadCount;
    private SortType mSortType;
    private String mAcceptedCertificates;

    Account(Preferences preferences, String uuid) {
        mPreferences = preferences;
        mUuid = uuid;
        SharedPreferences p = preferences.getPreferences();
        mStoreUri = p.getString(uuid + ".storeUri", null);
        mTransportUri = p.getString(uuid + ".transportUri", null);
        mEmail = p.getString(uuid + ".email", null);
        mName = p.getString(uuid + ".name", null);
        mDescription = p.getString(uuid + ".description", null);
        mSignature = p.getString(uuid + ".signature", "Sent from my phone with K-9 Mail.");
        mInboxFolderName = p.getString(uuid + ".inboxFolderName", "INBOX");
        mDraftsFolderName = p.getString(uuid + ".draftsFolderName", "Drafts");
        mSentFolderName = p.getString(uuid + ".sentFolderName", "Sent");
        mTrashFolderName = p.getString(uuid + ".trashFolderName", "Trash");
        mArchiveFolderName = p.getString(uuid + ".archiveFolderName", "Archive");
        mSpamFolderName = p.getString(uuid + ".spamFolderName", "Spam");
        mDeletePolicy = p.getInt(uuid + ".deletePolicy", DELETE_POLICY_NEVER);
        mDisplayCount = p.getInt(uuid + ".displayCount", 25);
        mVisibleLimit = mDisplayCount;
        mNotifyNewMail = p.getBoolean(uuid + ".notifyNewMail", true);
        mNotificationShowsUnreadCount = p.getBoolean(uuid + ".notificationUnreadCount", true);
        mSortType = SortType.valueOf(p.getString(uuid + ".sortType", SortType.SORT_DATE.name()));
        mAcceptedCertificates = p.getString(uuid + ".acceptedCertificates", "");
    }

    public synchronized void save(Preferences preferences) {
        preferences.getPreferences().edit()
                .putString(mUuid + ".storeUri", mStoreUri)
                .putString(mUuid + ".transportUri", mTransportUri)
                .putString(mUuid + ".email", mEmail)
                .putString(mUuid + ".name", mName)
                .putString(mUuid + ".description", mDescription)
                .putString(mUuid + ".signature", mSignature)
                .putString(mUuid + ".inboxFolderName", mInboxFolderName)
                .putString(mUuid + ".draftsFolderName", mDraftsFolderName)
                .putString(mUuid + ".sentFolderName", mSentFolderName)
                .putString(mUuid + ".trashFolderName", mTrashFolderName)
                .putString(mUuid + ".archiveFolderName", mArchiveFolderName)
                .putString(mUuid + ".spamFolderName", mSpamFolderName)
                .putInt(mUuid + ".deletePolicy", mDeletePolicy)
                .putInt(mUuid + ".displayCount", mDisplayCount)
                .putBoolean(mUuid + ".notifyNewMail", mNotifyNewMail)
                .putBoolean(mUuid + ".notificationUnreadCount", mNotificationShowsUnreadCount)
                .putString(mUuid + ".sortType", mSortType.name())
                .putString(mUuid + ".acceptedCertificates", mAcceptedCertificates)
                .commit();
        preferences.register(this);
    }

    public String getUuid() { return mUuid; }
    public synchronized String getStoreUri() { return mStoreUri; }
    public synchronized void setStoreUri(String uri) { mStoreUri = uri; }
    public synchronized String getTransportUri() { return mTransportUri; }
    public synchronized void setTransportUri(String uri) { mTransportUri = uri; }
    public synchronized String getEmail() { return mEmail; }
    public synchronized void setEmail(String email) { mEmail = email; }
    public synchronized String getName() { return mName; }
    public synchronized void setName(String name) { mName = name; }
    public synchronized String getDescription() { return mDescription; }
    public synchronized void setDescription(String description) { mDescription = description; }
    public synchronized String getSignature() { return mSignature; }
    public synchronized void setSignature(String signature) { mSignature = signature; }
    public synchronized String getInboxFolderName() { return mInboxFolderName; }
    public synchronized String getDraftsFolderName() { return mDraftsFolderName; }
    public synchronized void setDraftsFolderName(String name) { mDraftsFolderName = name; }
    public synchronized String getSentFolderName() { return mSentFolderName; }
    public synchronized void setSentFolderName(String name) { mSentFolderName = name; }
    public synchronized String getTrashFolderName() { return mTrashFolderName; }
    public synchronized void setTrashFolderName(String name) { mTrashFolderName = name; }
    public synchronized void setArchiveFolderName(String name) { mArchiveFolderName = name; }
    public synchronized void setSpamFolderName(String name) { mSpamFolderName = name; }
    public synchronized int getDeletePolicy() { return mDeletePolicy; }
    public synchronized void setDeletePolicy(int policy) { mDeletePolicy = policy; }
    public synchronized void setDisplayCount(int count) { mDisplayCount = count; mVisibleLimit = count; }
    public synchronized void setNotifyNewMail(boolean notify) { mNotifyNewMail = notify; }
    public synchronized void setNotificationShowsUnreadCount(boolean show) { mNotificationShowsUnreadCount = show; }
    public synchronized void setSortType(SortType sortType) { mSortType = sortType; }

    /** How many of a folder's newest messages are synchronised. */
    public synchronized int getVisibleLimit() { return mVisibleLimit; }

    /**
     * One limit serves every folder of the account here, whereas K-9 keeps a visible limit for
     * each folder, and its resetVisibleLimits sets each folder's limit back to the display count.
     */
    public synchronized void resetVisibleLimits() { mVisibleLimit = mDisplayCount; }

    public synchronized void raiseVisibleLimit() { mVisibleLimit += mDisplayCount; }

    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(this, mPreferences.getContext());
    }

    public Store getRemoteStore() throws MessagingException {
        return new RemoteStore(this);
    }

    /** Trusts this certificate for the account's servers from now on. */
    public synchronized void addCertificate(AccountSetupCheckSettings.CheckDirection direction, X509Certificate certificate)
            throws java.security.cert.CertificateException {
        // The direction argument is ignored, so the certificate is trusted for every server of the
        // account. K-9 instead uses the direction to pick the incoming or outgoing server, and
        // stores the certificate in its local key store for that host and port only.
        mAcceptedCertificates += encode(certificate) + ",";
        save(mPreferences);
    }

    public synchronized boolean isCertificateAccepted(X509Certificate certificate) {
        try {
            return mAcceptedCertificates.contains(encode(certificate) + ",");
        } catch (CertificateEncodingException e) {
            return false;
        }
    }

    private static String encode(X509Certificate certificate) throws CertificateEncodingException {
        return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account && ((Account) o).mUuid.equals(mUuid);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    @Override
    public String toString() {
        return mDescription != null ? mDescription : mEmail;
    }
}

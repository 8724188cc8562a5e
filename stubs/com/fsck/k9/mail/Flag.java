package com.fsck.k9.mail;

/** K-9 Mail replacement (stubs/): message flags; X_ flags are local only. */
public enum Flag {
    DELETED, SEEN, ANSWERED, FLAGGED, X_DOWNLOADED_FULL
}

package com.fsck.k9.activity.setup;

/** K-9 Mail replacement (stubs/): which server of an account a check or certificate is for. */
public class AccountSetupCheckSettings {
    public enum CheckDirection { INCOMING, OUTGOING }
}

package com.fsck.k9.activity;

import android.content.Context;

import com.fsck.k9.Account;

/** K-9 Mail replacement (stubs/): the name a folder is shown under ("Inbox" for the inbox). */
public class FolderInfoHolder {
    public static String getDisplayName(Context context, Account account, String name) {
        return name.equalsIgnoreCase(account.getInboxFolderName()) ? "Inbox" : name;
    }
}

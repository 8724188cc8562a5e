package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;

import com.fsck.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * K-9 Mail replacement (stubs/): the list of accounts and the default one, kept in the
 * SharedPreferences file "k9" ("accountUuids" in creation order, "defaultAccountUuid").
 */
public class Preferences {
    private static Preferences sInstance;
    private final Context mContext;
    private final SharedPreferences mStorage;

    public static synchronized Preferences getPreferences(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Preferences(context.getApplicationContext());
        }
        return sInstance;
    }

    private Preferences(Context context) {
        mContext = context;
        mStorage = context.getSharedPreferences("k9", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return mStorage;
    }

    Context getContext() {
        return mContext;
    }

    public synchronized Account[] getAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        for (String uuid : uuids()) {
            if (mStorage.contains(uuid + ".storeUri")) {
                accounts.add(new Account(this, uuid));
            }
        }
        return accounts.toArray(new Account[0]);
    }

    private List<String> uuids() {
        List<String> result = new ArrayList<String>();
        for (String uuid : mStorage.getString("accountUuids", "").split(",")) {
            if (!uuid.isEmpty()) {
                result.add(uuid);
            }
        }
        return result;
    }

    /** The default account, else the first one, else null. */
    public synchronized Account getDefaultAccount() {
        String uuid = mStorage.getString("defaultAccountUuid", null);
        Account[] accounts = getAccounts();
        for (Account a : accounts) {
            if (a.getUuid().equals(uuid)) {
                return a;
            }
        }
        if (accounts.length > 0) {
            setDefaultAccount(accounts[0]);
            return accounts[0];
        }
        return null;
    }

    public synchronized void setDefaultAccount(Account account) {
        mStorage.edit().putString("defaultAccountUuid", account.getUuid()).commit();
    }

    /** A new account; it is listed once saved. */
    public synchronized Account newAccount() {
        return new Account(this, UUID.randomUUID().toString());
    }

    synchronized void register(Account account) {
        List<String> uuids = uuids();
        if (!uuids.contains(account.getUuid())) {
            uuids.add(account.getUuid());
            mStorage.edit().putString("accountUuids", join(uuids)).commit();
        }
    }

    public synchronized void deleteAccount(Account account) {
        List<String> uuids = uuids();
        uuids.remove(account.getUuid());
        SharedPreferences.Editor editor = mStorage.edit().putString("accountUuids", join(uuids));
        for (String key : mStorage.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        if (account.getUuid().equals(mStorage.getString("defaultAccountUuid", null))) {
            editor.remove("defaultAccountUuid");
        }
        editor.commit();
        LocalStore.removeInstance(account, mContext);
    }

    private static String join(List<String> uuids) {
        StringBuilder sb = new StringBuilder();
        for (String u : uuids) {
            sb.append(u).append(',');
        }
        return sb.toString();
    }
}

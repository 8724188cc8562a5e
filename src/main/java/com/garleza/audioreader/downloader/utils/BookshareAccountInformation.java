/*
 * Stores and reads the app's remote account through the Android account manager, and provides the
 * helpers used to send its password: an MD5 hex digest and a one-entry header map. A lazily
 * created shared instance holds the manager. initialize must run before any getter or saveAccount,
 * because they all dereference it.
 */
package com.garleza.audioreader.downloader.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

// This is a Singleton
public class BookshareAccountInformation {
    private AccountManager accountManager;
    private static BookshareAccountInformation bookshareAccountInformation;

    public static BookshareAccountInformation i() {
        if (bookshareAccountInformation == null)
            bookshareAccountInformation = new BookshareAccountInformation();
        return bookshareAccountInformation;
    }

    public void initialize(Context context) {
        if (accountManager == null)
            accountManager = AccountManager.get(context);
    }

    public String getUserLogin() {
        // Only the first account of the app's type is used; with none, null is returned.
        Account[] accounts = accountManager.getAccountsByType("com.garleza.audioreader.bookshare");
        if (accounts != null && accounts.length >= 1)
            return accounts[0].name;
        else
            return null;
    }

    public String getUserPassword() {
        Account[] accounts = accountManager.getAccountsByType("com.garleza.audioreader.bookshare");
        if (accounts != null && accounts.length >= 1)
            return accountManager.getPassword(accounts[0]);
        else
            return null;
    }

    public boolean isAccountInformationAvailable() {
        return getUserLogin() != null && getUserPassword() != null;
    }

    public boolean saveAccount(String login, String password) {
        Account account = new Account(login, "com.garleza.audioreader.bookshare");
        // addAccountExplicitly returns false when the account already exists or cannot be added,
        // and then nothing else is changed.
        boolean result = accountManager.addAccountExplicitly(account, password, null);
        if (result)
            accountManager.setPassword(account, password);
        return result;
    }

    public static Map<String, String> buildPostDatas(String password) {
        Map<String, String> postDatas = new HashMap<String, String>();
        // PagesDownloader sends each map entry as a request header, so the password travels in the
        // X-password header.
        postDatas.put("X-password", password);
        return postDatas;
    }

    /**
     * Returns a lowercase hex string with two digits per byte, 32 characters in all, or the empty
     * string if MD5 is unavailable; the input bytes come from the platform's default charset.
     */
    public static String md5(String toEncrypt) {
        String messageDigest = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            byte[] messageDigestMD5 = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte bytes : messageDigestMD5) {
                // Masking with 0xFF avoids sign extension: byte -1 becomes 255 and gives ff rather
                // than ffffffff, and byte 10 gives a, which the loop below pads to 0a.
                String tmp = Integer.toHexString(bytes & 0xFF);
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                stringBuilder.append(tmp);
            }
            messageDigest = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return messageDigest;
    }
}

/*
 * Maps the numeric ids in a thread's recipient_ids column to addresses. Each id not yet seen is
 * queried from the canonical-address provider, and hits stay in a map for the life of the
 * singleton. The singleton is created lazily on first use with the application context, and the
 * static lock makes all lookups run one at a time.
 */
package com.garleza.sms.imported.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Canonical address ids of the threads table mapped to their addresses.
 */
public class RecipientIdCache {
    private static RecipientIdCache sInstance;

    private final Context mContext;
    private final HashMap<Long, String> mCache = new HashMap<>();

    private RecipientIdCache(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new RecipientIdCache(context.getApplicationContext());
    }

    public static RecipientIdCache getInstance() {
        return sInstance;
    }

    /**
     * Addresses of a space-separated list of recipient ids.
     */
    public static synchronized List<String> getAddresses(Context context, String spaceSepIds) {
        if (sInstance == null) init(context);
        List<String> numbers = new ArrayList<>();
        if (TextUtils.isEmpty(spaceSepIds)) return numbers;
        // Tokens that do not parse as longs are skipped; "3  5" splits into 3, an empty token and
        // 5, and the empty one is dropped.
        for (String id : spaceSepIds.trim().split(" ")) {
            long rid;
            try {
                rid = Long.parseLong(id);
            } catch (NumberFormatException e) {
                continue;
            }
            String address = sInstance.mCache.get(rid);
            if (address == null) {
                try (Cursor c = sInstance.mContext.getContentResolver().query(
                        Uri.parse("content://mms-sms/canonical-address/" + rid), null, null, null, null)) {
                    if (c != null && c.moveToFirst()) address = c.getString(0);
                }
                // Misses are not cached, so an unknown id is queried again on each call.
                if (address != null) sInstance.mCache.put(rid, address);
            }
            if (address != null) numbers.add(address);
        }
        return numbers;
    }
}

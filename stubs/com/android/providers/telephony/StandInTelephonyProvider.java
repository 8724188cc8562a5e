/*
 * Stand-in for the phone's Telephony provider (authorities "sms", "mms" and "mms-sms"), which the
 * Robolectric host does not have. It keeps in one SQLite database what the app writes and answers
 * the URIs and columns the SMS/MMS code uses: SMS boxes, MMS pdus with their parts and addresses,
 * threads with canonical addresses, the per-thread message list and thread id lookup.
 * Register it with register(); a test or host does that.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores everything in plain SQLite tables without the triggers the real provider's database uses,
 * so insert, update and delete rework thread counters, read flags, dates and snippets by hand, and
 * delete removes orphaned parts, addresses and empty threads after each call.
 */
public class StandInTelephonyProvider extends ContentProvider {

    private static final String[] SMS_BOXES = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};
    private static final String[] MMS_BOXES = {"", "inbox", "sent", "drafts", "outbox"};

    private SQLiteOpenHelper helper;

    /** Registers one instance under the three authorities (Robolectric's provider registry). */
    public static StandInTelephonyProvider register(Context context) {
        StandInTelephonyProvider p = new StandInTelephonyProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = "sms;mms;mms-sms";
        p.attachInfo(context, info);
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowContentResolver");
            java.lang.reflect.Method m = shadow.getMethod("registerProviderInternal", String.class, ContentProvider.class);
            for (String a : info.authority.split(";")) m.invoke(null, a, p);
        } catch (Exception e) {
            throw new IllegalStateException("no provider registry", e);
        }
        return p;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin-telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                        + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT,"
                        + " exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER,"
                        + " rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
                        + " retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER,"
                        + " d_rpt INTEGER, locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1, creator TEXT)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT,"
                        + " chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER, address TEXT,"
                        + " type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                        + " archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int o, int n) {
            }
        };
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static List<String> segs(Uri uri) {
        List<String> s = new ArrayList<>(uri.getPathSegments());
        s.add(0, uri.getAuthority());
        return s;
    }

    private static boolean isNum(String s) {
        return s != null && s.matches("\\d+");
    }

    /** Table, selection and the box value a row inserted there gets. */
    private static class Target {
        String table;
        String where;
        String[] args = new String[0];
        int box;
        long mid = -1;
    }

    private Target target(Uri uri) {
        List<String> s = segs(uri);
        Target t = new Target();
        String a = s.get(0);
        if ("sms".equals(a)) {
            t.table = "sms";
            int i = 1;
            if (s.size() > i && Arrays.asList(SMS_BOXES).indexOf(s.get(i)) > 0) {
                t.box = Arrays.asList(SMS_BOXES).indexOf(s.get(i));
                t.where = "type=" + t.box;
                i++;
            } else if (s.size() > i && "conversations".equals(s.get(i))) {
                i++;
                if (s.size() > i) {
                    t.where = "thread_id=" + Long.parseLong(s.get(i));
                    return t;
                }
            }
            if (s.size() > i && isNum(s.get(i))) t.where = and(t.where, "_id=" + s.get(i));
        } else if ("mms".equals(a)) {
            t.table = "pdu";
            int i = 1;
            if (s.size() > i && "part".equals(s.get(i))) {
                t.table = "part";
                if (s.size() > 2) t.where = "_id=" + Long.parseLong(s.get(2));
                return t;
            }
            if (s.size() > i && Arrays.asList(MMS_BOXES).indexOf(s.get(i)) > 0) {
                t.box = Arrays.asList(MMS_BOXES).indexOf(s.get(i));
                t.where = "msg_box=" + t.box;
                i++;
            }
            if (s.size() > i && isNum(s.get(i))) {
                long id = Long.parseLong(s.get(i));
                if (s.size() > i + 1 && "part".equals(s.get(i + 1))) {
                    t.table = "part";
                    t.where = "mid=" + id;
                    t.mid = id;
                } else if (s.size() > i + 1 && "addr".equals(s.get(i + 1))) {
                    t.table = "addr";
                    t.where = "msg_id=" + id;
                    t.mid = id;
                } else {
                    t.where = and(t.where, "_id=" + id);
                }
            }
        }
        return t;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> s = segs(uri);
        if ("mms-sms".equals(s.get(0))) return queryMmsSms(uri, s, projection, selection, args, sort);
        Target t = target(uri);
        // When no sort is given, rows come back in SQLite's own order, while the real SMS and MMS
        // providers sort by date, newest first.
        Cursor c = db().query(t.table, projection, and(t.where, selection), args, null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static final String UNION_COLUMNS = "transport_type, _id, thread_id, address, body, date, date_sent, read, type,"
            + " status, locked, error_code, sub, sub_cs, date_ms, date_sent_ms, read_mms, m_type, msg_box, d_rpt, rr,"
            + " err_type, locked_mms, st, text_only";

    private Cursor queryMmsSms(Uri uri, List<String> s, String[] projection, String selection, String[] args, String sort) {
        String what = s.size() > 1 ? s.get(1) : "";
        Cursor c;
        if ("threadID".equals(what)) {
            List<String> recipients = uri.getQueryParameters("recipient");
            MatrixCursor m = new MatrixCursor(new String[]{"_id"});
            m.addRow(new Object[]{getOrCreateThreadId(recipients)});
            return m;
        } else if ("canonical-address".equals(what)) {
            c = db().query("canonical_addresses", new String[]{"address"}, "_id=" + Long.parseLong(s.get(2)), null, null, null, null);
        } else if ("canonical-addresses".equals(what)) {
            c = db().query("canonical_addresses", projection, selection, args, null, null, sort);
        } else if ("conversations".equals(what) && s.size() > 2) {
            long tid = Long.parseLong(s.get(2));
            String sql = "(SELECT 'sms' AS transport_type, _id, thread_id, address, body, date, date_sent, read, type,"
                    + " status, locked, error_code, NULL AS sub, 0 AS sub_cs, date AS date_ms, date_sent AS date_sent_ms,"
                    + " read AS read_mms, 0 AS m_type, 0 AS msg_box, 0 AS d_rpt, 0 AS rr, 0 AS err_type, locked AS locked_mms,"
                    + " status AS st, 0 AS text_only FROM sms WHERE thread_id=" + tid
                    + " UNION ALL SELECT 'mms', _id, thread_id, NULL, NULL, date, date_sent, read, 0, 0, locked, 0, sub, sub_cs,"
                    + " date, date_sent, read, m_type, msg_box, d_rpt, rr, 0, locked, st, text_only FROM pdu WHERE thread_id=" + tid
                    + ")";
            // Unlike the real provider, this query ignores the projection and sort arguments. It
            // always returns these columns, oldest first, with MMS dates (in seconds) multiplied
            // by 1000 so they order against SMS dates (in milliseconds).
            c = db().rawQuery("SELECT " + UNION_COLUMNS + " FROM " + sql + (selection != null ? " WHERE " + selection : "")
                    + " ORDER BY (CASE transport_type WHEN 'mms' THEN date*1000 ELSE date END)", args);
        } else {
            c = db().query("threads", projection, selection, args, null, null, sort != null ? sort : "date DESC");
        }
        c.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://mms-sms/"));
        return c;
    }

    /** Returns the thread whose recipients are exactly these addresses, creating it if needed. */
    private long getOrCreateThreadId(List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String r : recipients) {
            long id;
            // An address matches only when its text is equal, while the real provider treats
            // differently formatted forms of one phone number as the same recipient.
            try (Cursor c = db().query("canonical_addresses", new String[]{"_id"}, "address=?", new String[]{r}, null, null, null)) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    ContentValues v = new ContentValues();
                    v.put("address", r);
                    id = db().insert("canonical_addresses", null, v);
                }
            }
            if (!ids.contains(id)) ids.add(id);
        }
        java.util.Collections.sort(ids);
        String key = TextUtils.join(" ", ids);
        try (Cursor c = db().query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{key}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", key);
        v.put("date", System.currentTimeMillis());
        v.put("type", ids.size() > 1 ? 1 : 0);
        return db().insert("threads", null, v);
    }

    /** Recomputes the counters, date, snippet and read flag of one thread, as the real provider does. */
    private void updateThread(long tid) {
        if (tid <= 0) return;
        db().execSQL("UPDATE threads SET message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND type<>3)"
                + "+(SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND msg_box<>3),"
                + " read=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND read=0)+(SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND read=0)=0"
                + " WHERE _id=?1", new Object[]{tid});
        // Date and snippet come from SMS rows only, while the real provider also takes them from
        // MMS. A thread holding only MMS therefore keeps the date it was created with and no
        // snippet.
        try (Cursor c = db().rawQuery("SELECT date, body FROM sms WHERE thread_id=? ORDER BY date DESC LIMIT 1", new String[]{"" + tid})) {
            if (c.moveToFirst()) {
                db().execSQL("UPDATE threads SET date=?, snippet=? WHERE _id=?", new Object[]{c.getLong(0), c.getString(1), tid});
            }
        }
    }

    private void updateAllThreads() {
        try (Cursor c = db().rawQuery("SELECT _id FROM threads", null)) {
            while (c.moveToNext()) updateThread(c.getLong(0));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        List<String> s = segs(uri);
        if ("mms-sms".equals(s.get(0))) return null;
        Target t = target(uri);
        long id;
        if ("sms".equals(t.table)) {
            if (t.box > 0) v.put("type", t.box);
            if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
            if ((!v.containsKey("thread_id") || v.getAsLong("thread_id") <= 0) && v.getAsString("address") != null) {
                v.put("thread_id", getOrCreateThreadId(Arrays.asList(v.getAsString("address").split(","))));
            }
            id = db().insert("sms", null, v);
            updateThread(v.containsKey("thread_id") ? v.getAsLong("thread_id") : 0);
            notifyChange(uri);
            return Uri.parse("content://sms/" + id);
        } else if ("pdu".equals(t.table)) {
            if (t.box > 0) v.put("msg_box", t.box);
            if (!v.containsKey("date")) v.put("date", System.currentTimeMillis() / 1000L);
            id = db().insert("pdu", null, v);
            updateThread(v.containsKey("thread_id") ? v.getAsLong("thread_id") : 0);
            notifyChange(uri);
            return Uri.parse("content://mms/" + id);
        } else if ("part".equals(t.table)) {
            v.put("mid", t.mid);
            id = db().insert("part", null, v);
            if (!v.containsKey("text")) {
                File f = new File(getContext().getFilesDir(), "parts/PART_" + id);
                f.getParentFile().mkdirs();
                ContentValues d = new ContentValues();
                d.put("_data", f.getAbsolutePath());
                db().update("part", d, "_id=" + id, null);
                registerStreams(Uri.parse("content://mms/part/" + id), f);
            }
            return Uri.parse("content://mms/part/" + id);
        } else {
            v.put("msg_id", t.mid);
            id = db().insert("addr", null, v);
            return Uri.parse("content://mms/" + t.mid + "/addr/" + id);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> s = segs(uri);
        if ("mms-sms".equals(s.get(0))) return 0;
        Target t = target(uri);
        int n = db().update(t.table, values, and(t.where, selection), args);
        updateAllThreads();
        notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> s = segs(uri);
        int n;
        if ("mms-sms".equals(s.get(0))) {
            String tw = s.size() > 2 ? "thread_id=" + Long.parseLong(s.get(2)) : null;
            n = db().delete("sms", and(tw, selection), args) + db().delete("pdu", and(tw, selection), args);
        } else {
            Target t = target(uri);
            n = db().delete(t.table, and(t.where, selection), args);
        }
        db().execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu)");
        db().execSQL("DELETE FROM addr WHERE msg_id NOT IN (SELECT _id FROM pdu)");
        updateAllThreads();
        db().execSQL("DELETE FROM threads WHERE _id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL)"
                + " AND _id NOT IN (SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL)");
        notifyChange(uri);
        return n;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }

    /**
     * Under Robolectric, streams of a part go straight to its file (the host's file descriptors
     * cannot be closed on this Java without extra module access).
     */
    private void registerStreams(Uri uri, final File file) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
                    .invoke(null, getContext().getContentResolver());
            java.util.function.Supplier<java.io.InputStream> in = () -> {
                try {
                    return new java.io.FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            };
            java.util.function.Supplier<java.io.OutputStream> out = () -> {
                try {
                    return new java.io.FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            };
            shadow.getClass().getMethod("registerInputStreamSupplier", Uri.class, java.util.function.Supplier.class).invoke(shadow, uri, in);
            shadow.getClass().getMethod("registerOutputStreamSupplier", Uri.class, java.util.function.Supplier.class).invoke(shadow, uri, out);
        } catch (ReflectiveOperationException e) {
            // not under Robolectric: openFile serves the part
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db().query("part", new String[]{"_data"}, "_id=" + ContentUris.parseId(uri), null, null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real providers return MIME types such as
        // vnd.android.cursor.dir/sms.
        return null;
    }
}

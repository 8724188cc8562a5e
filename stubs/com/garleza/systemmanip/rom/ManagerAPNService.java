/*
 * Stand-in for the Garleza ROM's APN manager service that GarlezaServiceAPN drives with intents: works on
 * the Telephony carriers provider and sends the reply intent back.
 */
package com.garleza.systemmanip.rom;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garleza.apn.InformationAPN;
import com.garleza.apn.IntentInformation;
import com.garleza.utilities.ByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Garleza ROM's APN manager service, which GarlezaServiceAPN drives with
 * com.garleza.ManagerAPNService_action_* intents. It does the work against the Telephony carriers
 * provider (content://telephony/carriers) and sends the reply intent it was given back, with the
 * result extras GarlezaServiceAPN reads.
 */
public class ManagerAPNService extends Service {
	private static final String TAG = "ManagerAPNService";
	private static final String P = "com.garleza.ManagerAPNService_";
	private static final Uri PREFER = Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "preferapn");
	private static final Uri RESTORE = Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "restore");
	private static final String[] COLUMNS = { "_id", "name", "numeric", "mcc", "mnc", "apn", "user", "server",
			"password", "proxy", "port", "mmsproxy", "mmsport", "mmsc", "authtype", "type", "protocol",
			"roaming_protocol", "carrier_enabled", "bearer" };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null && intent.getAction().startsWith(P + "action_")) {
			final ByteArray request = new ByteArray();
			request.write(intent.getByteArrayExtra(P + "extra_intent"));
			final IntentInformation replyInformation = request.readBinarizable(IntentInformation.class);
			final Intent reply = replyInformation.getIntent();
			reply.putExtra(P + "extra_action", intent.getAction());
			boolean result;
			try {
				result = handle(intent, reply);
			} catch (RuntimeException e) {
				Log.e(TAG, "request failed", e);
				result = false;
			}
			reply.putExtra(P + "extra_result", result);
			switch (replyInformation.getType()) {
			case 0:
				startActivity(reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case 1:
				sendBroadcast(reply);
				break;
			default:
				startService(reply);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private boolean handle(Intent request, Intent reply) {
		final ContentResolver resolver = getContentResolver();
		final String action = request.getAction().substring((P + "action_").length());
		if ("ALL_APN_LIST".equals(action)) {
			reply.putExtra(P + "extra_apnList", list(null, null));
		} else if ("OPERATOR_APN_LIST".equals(action)) {
			reply.putExtra(P + "extra_apnList", list("numeric=?", new String[] { operatorNumeric() }));
		} else if ("OPERATOR_NUMERIC".equals(action)) {
			final String numeric = operatorNumeric();
			reply.putExtra(P + "extra_numeric", numeric);
			return numeric.length() > 0;
		} else if ("SEARCH_APN".equals(action)) {
			final String mcc = request.getStringExtra(P + "extra_mcc");
			final String mnc = request.getStringExtra(P + "extra_mnc");
			final String name = request.getStringExtra(P + "extra_name");
			if (name == null) {
				reply.putExtra(P + "extra_isList", true);
				reply.putExtra(P + "extra_apnList", list("mcc=? AND mnc=?", new String[] { mcc, mnc }));
			} else {
				final List<InformationAPN> found = read("mcc=? AND mnc=? AND name=? AND numeric=?",
						new String[] { mcc, mnc, name, request.getStringExtra(P + "extra_numeric") });
				if (found.isEmpty()) {
					return false;
				}
				reply.putExtra(P + "extra_isList", false);
				reply.putExtra(P + "extra_apn", bytes(found.get(0)));
			}
		} else if ("INSERT_UPDATE".equals(action)) {
			final InformationAPN apn = apn(request);
			final ContentValues values = values(apn);
			String id = apn.getId();
			if (id == null || id.isEmpty()) {
				final Uri inserted = resolver.insert(Telephony.Carriers.CONTENT_URI, values);
				if (inserted == null) {
					return false;
				}
				id = inserted.getLastPathSegment();
			} else if (resolver.update(uri(id), values, null, null) == 0) {
				return false;
			}
			reply.putExtra(P + "extra_apn", bytes(read("_id=?", new String[] { id }).get(0)));
		} else if ("DELETE".equals(action)) {
			return resolver.delete(uri(apn(request).getId()), null, null) > 0;
		} else if ("GET_SELECTED_APN".equals(action)) {
			final Cursor cursor = resolver.query(PREFER, new String[] { "_id" }, null, null, null);
			try {
				if (cursor == null || !cursor.moveToFirst()) {
					return false;
				}
				reply.putExtra(P + "extra_apn_key", cursor.getString(0));
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("SET_SELECTED_APN".equals(action)) {
			final ContentValues values = new ContentValues();
			values.put("apn_id", Long.parseLong(request.getStringExtra(P + "extra_apn_key")));
			return resolver.update(PREFER, values, null, null) > 0;
		} else if ("RESTORE_APN".equals(action)) {
			resolver.delete(RESTORE, null, null);
		} else {
			return false;
		}
		return true;
	}

	private String operatorNumeric() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String numeric = tm != null ? tm.getSimOperator() : null;
		return numeric != null ? numeric : "";
	}

	private static Uri uri(String id) {
		return ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, Long.parseLong(id));
	}

	private static InformationAPN apn(Intent request) {
		final ByteArray bytes = new ByteArray();
		bytes.write(request.getByteArrayExtra(P + "extra_apn"));
		return bytes.readBinarizable(InformationAPN.class);
	}

	private static byte[] bytes(InformationAPN apn) {
		final ByteArray bytes = new ByteArray();
		bytes.writeBinarizable(apn);
		return bytes.toArray();
	}

	private byte[] list(String selection, String[] args) {
		final List<InformationAPN> apns = read(selection, args);
		final ByteArray bytes = new ByteArray();
		bytes.writeInteger(apns.size());
		for (InformationAPN apn : apns) {
			bytes.writeBinarizable(apn);
		}
		return bytes.toArray();
	}

	private List<InformationAPN> read(String selection, String[] args) {
		final List<InformationAPN> apns = new ArrayList<InformationAPN>();
		final Cursor c = getContentResolver().query(Telephony.Carriers.CONTENT_URI, COLUMNS, selection, args, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					apns.add(new InformationAPN(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
							c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
							c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14),
							c.getString(15), c.getString(0), c.getString(16), c.getString(17), c.getInt(18) != 0,
							c.getString(19)));
				}
			} finally {
				c.close();
			}
		}
		return apns;
	}

	private static ContentValues values(InformationAPN apn) {
		final ContentValues v = new ContentValues();
		final String[] fields = { apn.getName(), apn.getNumeric(), apn.getMcc(), apn.getMnc(), apn.getApn(),
				apn.getUser(), apn.getServer(), apn.getPassword(), apn.getProxy(), apn.getPort(), apn.getMmsProxy(),
				apn.getMmsPort(), apn.getMmsc(), apn.getAuthtype(), apn.getType(), apn.getProtocol(),
				apn.getRoamingProtocol() };
		for (int i = 0; i < fields.length; i++) {
			v.put(COLUMNS[i + 1], fields[i]);
		}
		v.put("carrier_enabled", apn.isCarrierEnabled() ? 1 : 0);
		v.put("bearer", apn.getBearer());
		return v;
	}
}

/*
 * Builds the list of MMS access points for the SIM's operator by streaming the system APN XML with
 * a pull parser. It keeps each apn element whose mcc plus mnc equals the SIM operator code and
 * whose type is empty or contains mms. Missing attributes become empty strings through value, so
 * the text fields passed to InformationAPN are not null. A parse or read error is logged, and the
 * APNs collected before it are still returned.
 */
package com.garleza.apn;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the MMS access points of the SIM's operator from the phone's own APN file
 * (/system/etc/apns-conf.xml, one &lt;apn&gt; element per access point), for phones without the
 * Garleza ROM's APN service.
 */
public class MmsLocalFileConfParser {
	private static final String TAG = MmsLocalFileConfParser.class.getSimpleName();
	/**
	 * Package-visible and not final, so code in the same package can point the scan at another
	 * file.
	 */
	static File apnsConfFile = new File("/system/etc/apns-conf.xml");

	/** The operator's APNs whose type includes mms (or is empty, meaning all types); never null. */
	public static InformationAPN[] getAPNs(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String numeric = tm != null ? tm.getSimOperator() : null;
		final List<InformationAPN> apns = new ArrayList<InformationAPN>();
		// A missing telephony service, a null operator code, a code under four characters or an
		// absent file gives an empty array, not null.
		if (numeric == null || numeric.length() < 4 || !apnsConfFile.isFile()) {
			return new InformationAPN[0];
		}
		Reader reader = null;
		try {
			reader = new FileReader(apnsConfFile);
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			// Walks every parse event; only start tags named apn are examined, and all other
			// events are skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"apn".equals(parser.getName())) {
					continue;
				}
				final String mcc = parser.getAttributeValue(null, "mcc");
				final String mnc = parser.getAttributeValue(null, "mnc");
				final String type = value(parser, "type");
				// Matching joins the strings, e.g. mcc 208 and mnc 01 give 20801, which must equal
				// the SIM code exactly; a missing mcc joins as the text null and never matches.
				if (!numeric.equals(mcc + mnc) || !(type.isEmpty() || type.contains("mms"))) {
					continue;
				}
				// carrier_enabled counts as true unless it is literally false, so an absent
				// attribute enables the access point; an empty string fills the slot after type.
				apns.add(new InformationAPN(value(parser, "carrier"), numeric, mcc, mnc, value(parser, "apn"),
						value(parser, "user"), value(parser, "server"), value(parser, "password"),
						value(parser, "proxy"), value(parser, "port"), value(parser, "mmsproxy"),
						value(parser, "mmsport"), value(parser, "mmsc"), value(parser, "authtype"), type, "",
						value(parser, "protocol"), value(parser, "roaming_protocol"),
						!"false".equals(parser.getAttributeValue(null, "carrier_enabled")), value(parser, "bearer")));
			}
		} catch (Exception e) {
			// A failure ends the scan but keeps the entries already added.
			Log.e(TAG, "getAPNs", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (java.io.IOException e) {
					// nothing to do
				}
			}
		}
		return apns.toArray(new InformationAPN[apns.size()]);
	}

	/**
	 * Turns an absent attribute into an empty string, so callers can use isEmpty and contains
	 * without null checks.
	 */
	private static String value(XmlPullParser parser, String name) {
		final String value = parser.getAttributeValue(null, name);
		return value != null ? value : "";
	}
}

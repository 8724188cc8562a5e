/*
 * Turns raw APN setting values into display strings taken from resource arrays, where an entry's
 * position in protocols or bearers gives the index into the matching resource array. The protocol
 * and bearer lookups return null for unknown values or out-of-range indexes, and the auth lookup
 * does the same for unparsable or out-of-range ones. DATATYPE lists the editable APN fields, and
 * ApnField pairs one of them with its current text.
 */
package com.garleza.settings.connection.telephony.apn;

import android.content.Context;

import com.garleza.settings.R;

public class ApnHelper {

	/**
	 * Order must match the protocol entries resource array, since a match's index is used directly
	 * there.
	 */
	public static String[] protocols = new String[] { "IP", "IPV6", "IPV4V6" };

	static public int[] bearers = new int[] { 14, 13, 0 };
	

	static public enum DATATYPE {
		NAME, APN, PROXY, PORT, USERNAME, PASSWORD, SERVER, MMSC, MMS_PROXY, MMS_PORT, MCC, MNC, AUTHTYPE, APNTYPE, APNPROTOCOL, APNPROTOCOL_ROAMING, BEARER, SUBMIT
	}

	
	public static String protocolDescription(Context context, String raw, boolean display) {
		String retvalString = null;
		
		int protocolIdx = -1;
		// There is no break, so the last match wins, but the entries are distinct. A null raw
		// matches nothing and gives null.
		for ( int idx=0; idx<protocols.length; idx++ ) {
			if ( protocols[idx].equals(raw) ) protocolIdx = idx;
		}
		
		if ( protocolIdx != -1 ) { 
			String[] protocolDescriptions = context.getResources().getStringArray(R.array.garleza_settings_apn_protocol_entries);
			try
			{
				retvalString = protocolDescriptions[protocolIdx];
			} catch ( ArrayIndexOutOfBoundsException aooBE ) {
				// out-of-range index: the description stays null
			}
		}

		return retvalString;
	}

	public static String authTypeDescription(Context context, String raw, boolean display) {
		String retvalString = null;
		
		if ( raw != null ) {
			// "-1" maps to an empty description. Any other value is parsed as an index, so "2"
			// gives the third auth entry. Non-numeric or out-of-range values are caught and give
			// null.
			if ( raw.equals("-1") ) {
				retvalString = new String("");
			} else {
				try
				{			
					int authValue = Integer.parseInt(raw);
					String[] authTypes = context.getResources().getStringArray(R.array.garleza_settings_apn_auth_entries);
					retvalString = authTypes[authValue];
				}  catch ( Throwable e ) {
					retvalString = (String) null;
				}
			}
		}
		
		return retvalString;
	}

	public static String bearerDescription(Context context, String raw, boolean display) {
		String retvalString = null;
		
		if ( raw != null ) {
			int bearerValue;
			try {
				// Non-numeric input returns null. "13" finds index 1 in bearers and so gives the
				// second bearer entry.
				bearerValue = Integer.parseInt(raw);
			} catch (NumberFormatException e) {
				return retvalString;
			}

			int bearerValueIndex = -1;
			for ( int idx = 0; idx<bearers.length; idx++) {
				if ( bearers[idx] == bearerValue ) bearerValueIndex = idx;
			}
			
			if ( bearerValueIndex != -1 ) {
				String[] values = context.getResources().getStringArray(R.array.garleza_settings_bearer_entries);

				try
				{
					retvalString= values[bearerValueIndex];
				}  catch ( ArrayIndexOutOfBoundsException aooBE ) {
					// out-of-range index: the description stays null
				}
			}
		}
		return retvalString;
	}
	
	public static class ApnField {
		public DATATYPE type;
		public String text = "";

		/**
		 * Turns a null text into "", so text is never null after this constructor. The
		 * one-argument constructor keeps the "" default.
		 */
		public ApnField(DATATYPE type, String text) {
			this.type = type;
			if ( text == null ) {
				this.text = "";
			} else {
				this.text = text;
			}
		}

		public ApnField(DATATYPE type) {
			this.type = type;
		}
	}

}

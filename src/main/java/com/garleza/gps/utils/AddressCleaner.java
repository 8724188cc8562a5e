/*
 * Reads abbreviation pairs from an XML resource once, in the constructor, and applies them to
 * address strings in document order. Each translate tag supplies the abbreviation through its
 * first attribute, and the next text event supplies its replacement.
 */
package com.garleza.gps.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.garleza.gps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddressCleaner {


	private Context mContext = null;
	public HashMap<String, HashMap<String, String>> language = new HashMap<String, HashMap<String, String>>();

	ArrayList<AbbreviationStringPair> listOfReplacements = new ArrayList<AbbreviationStringPair>();

	public AddressCleaner(Context mContext) {
		super();
		this.mContext = mContext;


		String name_to_replace = null;
		String name_replacement = null;
		// Get a XmlPullParserFactory
		XmlPullParserFactory factory;
		XmlResourceParser xpp = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = mContext.getResources().getXml(R.xml.garleza_gps_gps_data_translation);

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.TEXT) {
					// The abbreviation carries over until the next translate tag, so every text
					// event, in order, adds one pair.
					name_replacement = xpp.getText();
					listOfReplacements.add(new AbbreviationStringPair(name_to_replace, name_replacement));
				} else if (eventType == XmlPullParser.START_TAG) {
					String tagName = xpp.getName();

					if (tagName.equals("translate")) {
						name_to_replace = xpp.getAttributeValue(0);

					}

				}

				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse error the stack trace is printed, and the pairs read so far stay in use.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (xpp != null) {
				xpp.close();
			}
		}

	}

	public String applyClean(String toBeCleanedAddress) {
		String newAddress = new String(toBeCleanedAddress);
		for (AbbreviationStringPair mP : listOfReplacements) {

			Pattern p = mP.getPattern();

			Matcher m = p.matcher(newAddress);
			if (m.find()) {
				// The match includes both delimiters, which become spaces. With a pair St to
				// Street, "Main St, Apt" becomes "Main Street  Apt". Later pairs run on this
				// output.
				newAddress = m.replaceAll(" " + mP.getNameReplacement() + " ");
				
			}
		
		}
		
		return newAddress;
	}
}

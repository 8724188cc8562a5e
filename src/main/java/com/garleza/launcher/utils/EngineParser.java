/*
 * Reads the engines XML resource into a map from locale to LocaleConfiguration, one object per
 * configuration element. Attributes are copied onto the object only in complete pairs, so unset
 * fields keep their defaults. When the element closes, a generic entry is stored only if the
 * locale has none yet or the stored one is generic, and an entry tied to a model is stored only if
 * Build.MODEL contains that model. The parser is closed even when parsing throws.
 */
package com.garleza.launcher.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;

import com.garleza.launcher.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class EngineParser {

	/**
	 * Fills the caller's map in place; entries already in it can be replaced.
	 */
	public static void parse(HashMap<String, LocaleConfiguration> engines, Context context) throws XmlPullParserException, IOException {
		XmlResourceParser xml = context.getResources().getXml(R.xml.engines);
		try {

		LocaleConfiguration config = null;
		// Loops until END_DOCUMENT; parser exceptions pass straight to the caller.
		do {
			int xmlEventType = xml.next();
			if (xmlEventType == XmlResourceParser.START_TAG && "configuration".equals(xml.getName())) {
				config = new LocaleConfiguration();
				String locale = getXmlAttribute(context, xml, "locale");
				String engine = getXmlAttribute(context, xml, "engine");
				String language1 = getXmlAttribute(context, xml, "language1");
				String language2 = getXmlAttribute(context, xml, "language2");
				String language3 = getXmlAttribute(context, xml, "language3");
				String engine1 = getXmlAttribute(context, xml, "engine1");
				String engine2 = getXmlAttribute(context, xml, "engine2");
				String engine3 = getXmlAttribute(context, xml, "engine3");
				String model = getXmlAttribute(context, xml, "model");
				// If either attribute is missing, neither is set, so the locale stays en_US and
				// the entry is stored under that key.
				if (!TextUtils.isEmpty(locale) && !TextUtils.isEmpty(engine)) {
					config.setLocale(locale);
					config.setEngine(engine);
				}
				if (!TextUtils.isEmpty(language1) && !TextUtils.isEmpty(engine1)) {
					config.setLanguage1(language1);
					config.setEngine1(engine1);
				}
				if (!TextUtils.isEmpty(language2) && !TextUtils.isEmpty(engine2)) {
					config.setLanguage2(language2);
					config.setEngine2(engine2);
				}
				if (!TextUtils.isEmpty(language3) && !TextUtils.isEmpty(engine3)) {
					config.setLanguage3(language3);
					config.setEngine3(engine3);
				}
				if (!TextUtils.isEmpty(model)) {
					config.setModel(model);
				}
			}
			else if (xmlEventType == XmlResourceParser.END_TAG && "configuration".equals(xml.getName())) {
				// A missing model attribute leaves model null, and that marks the entry as
				// generic.
				if (TextUtils.isEmpty(config.getModel())) {
					LocaleConfiguration lc = engines.get(config.getLocale());
					// a model-specific configuration is never replaced by a generic one
					if (lc==null || lc.getModel()==null) {
						engines.put(config.getLocale(), config);
					}
				} else {
					// This is a substring test, so a model of XT matches a device model of XT1032.
					if (Build.MODEL.contains(config.getModel())) {
						engines.put(config.getLocale(), config);
					}
				}
				// Cleared so each configuration element starts with a new object.
				config = null;
			}
			if (xmlEventType == XmlResourceParser.END_DOCUMENT) {
				return;
			}
		} while(true);
		} finally {
			xml.close();
		}
	}
	
	private static String getXmlAttribute(Context context, XmlResourceParser xml, String name) {
		// A null namespace selects attributes that have no namespace, and an absent attribute
		// gives null, which isEmpty treats as empty.
		String ns = null;
		return xml.getAttributeValue(ns, name);
	}

	public static class LocaleConfiguration {
		/**
		 * These defaults survive for any pair that the XML leaves incomplete.
		 */
		private String engine="";
		private String locale="en_US";
		private String language1="en_US";
		private String language2="en_US";
		private String language3="en_US";
		private String engine1="";
		private String engine2="";
		private String engine3="";
		/**
		 * Null unless the XML gives a non-empty model.
		 */
		private String model = null;
		public String getEngine() {
			return engine;
		}
		public void setEngine(String engine) {
			this.engine = engine;
		}
		public String getLocale() {
			return locale;
		}
		public void setLocale(String locale) {
			this.locale = locale;
		}
		public String getLanguage1() {
			return language1;
		}
		public void setLanguage1(String language1) {
			this.language1 = language1;
		}
		public String getLanguage2() {
			return language2;
		}
		public void setLanguage2(String language2) {
			this.language2 = language2;
		}
		public String getLanguage3() {
			return language3;
		}
		public void setLanguage3(String language3) {
			this.language3 = language3;
		}
		public String getEngine1() {
			return engine1;
		}
		public void setEngine1(String engine1) {
			this.engine1 = engine1;
		}
		public String getEngine2() {
			return engine2;
		}
		public void setEngine2(String engine2) {
			this.engine2 = engine2;
		}
		public String getEngine3() {
			return engine3;
		}
		public void setEngine3(String engine3) {
			this.engine3 = engine3;
		}
		public String getModel() {
			return model;
		}
		public void setModel(String model) {
			this.model = model;
		}
		@Override
		public String toString() {
			return "LocaleConfiguration [engine=" + engine + ", locale=" + locale
					+ ", language1=" + language1 + ", language2=" + language2
					+ ", language3=" + language3 + ", engine1=" + engine1
					+ ", engine2=" + engine2 + ", engine3=" + engine3
					+ ", model=" + model + "]";
		}

	
	}
}

package com.garleza.radio.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a radio list XML document and replaces the database's radios with it. It returns 0 on
 * success, -2 when the document's version is not newer than the saved one, and -1 on any failure
 * or cancellation. updateRadios first migrates an old database on a first update and then parses.
 * The list goes to the database only after the whole document is read, and the cancel flag is
 * checked again before that write.
 */
public class ParseRadiosFromXML
{
	private static final String TAG = ParseRadiosFromXML.class.getSimpleName();
	private ArrayList<RadioItem> radios = null;
	private boolean cancel = false;

	public ParseRadiosFromXML( Context context )
	{
		radios = new ArrayList<RadioItem>();
	}

	public void setCancel(boolean value)
	{
		cancel = value;
		PreferencesUtils.PREFS_UTILS.getDB().setCancel(cancel );
	}

	public int updateRadios(InputStream inputStream, boolean firstTimeUpdate)
	{
		int ret = -1;

		// Upgrade detected
		if ( PreferencesUtils.PREFS_UTILS.isOldDatabaseExist() && firstTimeUpdate && !cancel )
		{
			// We get everything
			PreferencesUtils.PREFS_UTILS.getDB().UpgradeFromOldDatabase();
		}

		try
		{
			if ( !cancel )
			{
				ret = updateRadiosFromXml(inputStream);
			}
		}
		catch (IOException  e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	private int updateRadiosFromXml(InputStream inputStream) throws IOException
	{
		String version = null;
		int evtType = -1;

		try
		{
			// Cleared so a repeated call does not keep radios from an earlier document.
			radios.clear();

			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			final XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(inputStream, "utf-8");

			evtType = xpp.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT)
			{
				switch (evtType)
				{
					case XmlPullParser.START_TAG:
						String tag = xpp.getName();
						if ( tag.equalsIgnoreCase("radios") )
						{
							version = xpp.getAttributeValue(null, "version");
							// A missing or non-numeric version makes parseInt throw
							// NumberFormatException, which returns -1.
							if ( ! PreferencesUtils.PREFS_UTILS.isNewVersion(Integer.parseInt(version)) )
							{
								return -2; // No newer version
							}

							// Kept in memory only; it is not written to preferences here.
							PreferencesUtils.PREFS_UTILS.saveTmpVersion(Integer.parseInt(version) );
						}
						else if ( tag.equalsIgnoreCase("radio") )
						{
							// On récupère donc un tableau d'attribut
							final String realName = xpp.getAttributeValue(null, "name");
							final String audioDescription = xpp.getAttributeValue(null, "audio");
							final String URL = xpp.getAttributeValue(null, "URL");
							final String lang = xpp.getAttributeValue(null, "language");
							final String id = xpp.getAttributeValue(null, "id");
							final String popular = xpp.getAttributeValue(null, "popular");
							// Each radio takes the version read from the radios tag. A radio that
							// comes before that tag, or one missing id or popular, raises
							// NumberFormatException, and the whole parse returns -1.
							radios.add(new RadioItem(realName, audioDescription, URL, 0, Integer.valueOf(version), lang, 0, -1, Integer.valueOf(id), Integer.valueOf(popular) ));
						}
						break;
				}
				evtType = xpp.next();
			}
		}
		catch (IOException e)
		{
			return -1;
		}
		catch (XmlPullParserException  e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}

		if ( ! cancel )
		{
			boolean ret = PreferencesUtils.PREFS_UTILS.getDB().updateAllRadios(radios);
			if ( ret)
			{
				return 0; // Update if OK !
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}
}

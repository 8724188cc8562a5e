/*
 * Looks up one attribute of the parser's current tag by exact, case-sensitive name, returning null
 * when absent.
 */
package com.garleza.meteo.openweather.utils;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserUtils {


  public static String getAttributeValue(XmlPullParser xmlPullParser, String attributeName) {
    String attributeValue = null;

    // XmlPullParser reports -1 outside a start tag, so the loop is skipped and null returned.
    int attributeCount = xmlPullParser.getAttributeCount();
    for (int i = 0; i < attributeCount; i++) {
      if (attributeName.equals(xmlPullParser.getAttributeName(i))) {
        attributeValue = xmlPullParser.getAttributeValue(i);
        break;
      }
    }

    return attributeValue;
  }

}

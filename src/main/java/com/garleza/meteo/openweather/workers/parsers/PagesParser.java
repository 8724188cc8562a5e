/*
 * Turns XML forecast pages, given as strings, into lists of FiveDaysForecastItem objects, one per
 * "time" element. Each public entry point encodes the page as UTF-8, runs an Android pull parser
 * over it with namespaces off, and hands the parser to a private reader. The two readers differ in
 * when they add an item to the list. The five-day reader adds the previous item when the next
 * "time" tag starts. The sixteen-day reader adds each item when its "time" element closes, and
 * also stamps every item with a location name read earlier in the page. Parser errors come back as
 * IOException.
 */
package com.garleza.meteo.openweather.workers.parsers;

import android.text.TextUtils;
import android.util.Xml;

import com.garleza.meteo.openweather.model.FiveDaysForecastItem;
import com.garleza.meteo.openweather.utils.XmlParserUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless holder of static parsing methods; each call builds its own stream, parser and result
 * list, so nothing is shared between calls.
 */
public class PagesParser {
    /**
     * Walks every pull event until END_DOCUMENT, treating each "time" start tag as the beginning
     * of a new item and each recognised child tag as a source of attributes for that item; tags
     * with other names are ignored, and a page with no "time" tag gives an empty list.
     */
    private static List<FiveDaysForecastItem> read5DaysForecast(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        List<FiveDaysForecastItem> fiveDaysForecastItems = new ArrayList<FiveDaysForecastItem>();

        // The item currently being filled; it stays out of the list until another "time" tag
        // starts or the loop ends.
        FiveDaysForecastItem item = null;
        String tagName;
        // Read from the parser's current position rather than calling next() first, so the initial
        // START_DOCUMENT event goes through the switch like any other.
        int eventType = parser.getEventType();
        do {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (!TextUtils.isEmpty(tagName)) {
                        if (tagName.equals("time")) {
                            // Null only for the first "time" tag; from then on, starting a new
                            // element hands the finished one to the list.
                            if (item != null) {
                                fiveDaysForecastItems.add(item);
                            }
                            item = new FiveDaysForecastItem();
                            item.setTimeFrom(XmlParserUtils.getAttributeValue(parser, "from"));
                            item.setTimeTo(XmlParserUtils.getAttributeValue(parser, "to"));
                        } else if (tagName.equals("symbol")) {
                            item.setSymbolName(XmlParserUtils.getAttributeValue(parser, "name"));
                            // Numeric attributes are parsed only when present and non-empty, so a
                            // missing value leaves the item's default; text that is not a number
                            // throws NumberFormatException, which is unchecked and is not wrapped
                            // into IOException.
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "number"))) {
                                item.setSymbolNumber(Integer.parseInt(XmlParserUtils.getAttributeValue(parser, "number")));
                            }
                            item.setSymbolVar(XmlParserUtils.getAttributeValue(parser, "var"));
                        } else if (tagName.equals("precipitation")) {
                            item.setPrecipitationType(XmlParserUtils.getAttributeValue(parser, "type"));
                            item.setPrecipitationUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setPrecipitationValue(Float.valueOf(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("windDirection")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "deg"))) {
                                item.setDirectionDeg(Float.valueOf(XmlParserUtils.getAttributeValue(parser, "deg")));
                            }
                            item.setDirectionCode(XmlParserUtils.getAttributeValue(parser, "code"));
                            item.setDirectionName(XmlParserUtils.getAttributeValue(parser, "name"));
                        } else if (tagName.equals("windSpeed")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "mps"))) {
                                item.setWindSpeedMps(Float.valueOf(XmlParserUtils.getAttributeValue(parser, "mps")));
                            }
                            item.setWindSpeedName(XmlParserUtils.getAttributeValue(parser, "name"));
                        } else if (tagName.equals("temperature")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "max"))) {
                                item.setTemperatureMax(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "max")));
                            }
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "min"))) {
                                item.setTemperatureMin(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "min")));
                            }
                            item.setTemperatureUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setTemperatureValue(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("pressure")) {
                            item.setPressureunit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setPressurevalue(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("humidity")) {
                            item.setHumidityUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                // Parsed as an integer, so a decimal humidity such as "71.5" would
                                // throw rather than round.
                                item.setHumidityValue(Integer.parseInt(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("clouds")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "all"))) {
                                item.setCloudsAll(Integer.valueOf(XmlParserUtils.getAttributeValue(parser, "all")));
                            }
                            item.setCloudsUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            // Unlike clouds "all", the clouds "value" attribute is kept as raw
                            // text.
                            item.setCloudsValue(XmlParserUtils.getAttributeValue(parser, "value"));
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.CDSECT:
                    break;
            }
            // The do-while runs the switch at least once; parser.next() skips attribute and
            // comment details and returns the next event type.
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
        // the last "time" element has no following one to flush it
        if (item != null) {
            fiveDaysForecastItems.add(item);
        }
        return fiveDaysForecastItems;
    }

    /**
     * Five-day entry point: unlike parse16DaysForecast it runs no error-page check, so a null page
     * fails in getBytes and a non-XML body surfaces as an IOException.
     */
    public static List<FiveDaysForecastItem> parse5DaysForecast(String pageXML) throws IOException {
        List<FiveDaysForecastItem> fiveDaysForecastItems = null;
        InputStream is = null;
        try {

            is = new ByteArrayInputStream(pageXML.getBytes("UTF-8"));

            // A fresh parser per call; pull parsers hold position state and cannot be reused
            // across documents here.
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName() returns the tag exactly as written, which
            // is what the equals() checks in the readers compare against.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration or the
            // bytes; the bytes above are UTF-8.
            parser.setInput(is, null);

            fiveDaysForecastItems = read5DaysForecast(parser);
        } catch (XmlPullParserException e) {
            // Wrapping keeps the method's only checked exception IOException, with the parser
            // error kept as the cause.
            throw new IOException(e);
        } finally {
            // Closed in finally so the stream is released on both success and failure; is stays
            // null if getBytes threw first.
            if (is != null) {
                is.close();
            }
        }
        // On normal return this is the reader's list, never null.
        return fiveDaysForecastItems;
    }

    /**
     * Like read5DaysForecast, but it also records the text of a "name" element inside "location"
     * and copies it into every item created after it, and it reads the "day" attribute instead of
     * "from" and "to".
     */
    private static List<FiveDaysForecastItem> read16DaysForecast(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        List<FiveDaysForecastItem> fiveDaysForecastItems = new ArrayList<FiveDaysForecastItem>();

        FiveDaysForecastItem item = null;
        String tagName = null;
        // Holds the enclosing element's name. Trace for <location><name>X</name><type/>: START
        // location sets tagName to location; START name moves location into lastTagName and sets
        // tagName to name; TEXT "X" then matches; END name clears tagName, so START type leaves
        // lastTagName as location.
        String lastTagName = null;
        // Stays null until the location name is seen; items created before that point get a null
        // location.
        String locationName = null;
        int eventType = parser.getEventType();
        do {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // tagName is non-null only when no end tag came since the last start tag,
                    // which means the previous start tag is the parent of this one.
                    if (tagName != null) {
                        lastTagName = tagName;
                    }
                    tagName = parser.getName();
                    if (!TextUtils.isEmpty(tagName)) {
                        if (tagName.equals("time")) {
                            // A new item replaces the reference, but it is added to the list only
                            // on its closing tag below.
                            item = new FiveDaysForecastItem();
                            item.setLocationName(locationName);
                            item.setDay(XmlParserUtils.getAttributeValue(parser, "day"));
                        } else if (tagName.equals("symbol")) {
                            item.setSymbolName(XmlParserUtils.getAttributeValue(parser, "name"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "number"))) {
                                item.setSymbolNumber(Integer.parseInt(XmlParserUtils.getAttributeValue(parser, "number")));
                            }
                            item.setSymbolVar(XmlParserUtils.getAttributeValue(parser, "var"));
                        } else if (tagName.equals("precipitation")) {
                            item.setPrecipitationType(XmlParserUtils.getAttributeValue(parser, "type"));
                            item.setPrecipitationUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setPrecipitationValue(Float.valueOf(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("windDirection")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "deg"))) {
                                item.setDirectionDeg(Float.valueOf(XmlParserUtils.getAttributeValue(parser, "deg")));
                            }
                            item.setDirectionCode(XmlParserUtils.getAttributeValue(parser, "code"));
                            item.setDirectionName(XmlParserUtils.getAttributeValue(parser, "name"));
                        } else if (tagName.equals("windSpeed")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "mps"))) {
                                item.setWindSpeedMps(Float.valueOf(XmlParserUtils.getAttributeValue(parser, "mps")));
                            }
                            item.setWindSpeedName(XmlParserUtils.getAttributeValue(parser, "name"));
                        } else if (tagName.equals("temperature")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "max"))) {
                                item.setTemperatureMax(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "max")));
                            }
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "min"))) {
                                item.setTemperatureMin(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "min")));
                            }
                            item.setTemperatureUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setTemperatureValue(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("pressure")) {
                            item.setPressureunit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setPressurevalue(Float.parseFloat(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("humidity")) {
                            item.setHumidityUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "value"))) {
                                item.setHumidityValue(Integer.parseInt(XmlParserUtils.getAttributeValue(parser, "value")));
                            }
                        } else if (tagName.equals("clouds")) {
                            if (!TextUtils.isEmpty(XmlParserUtils.getAttributeValue(parser, "all"))) {
                                item.setCloudsAll(Integer.valueOf(XmlParserUtils.getAttributeValue(parser, "all")));
                            }
                            item.setCloudsUnit(XmlParserUtils.getAttributeValue(parser, "unit"));
                            item.setCloudsValue(XmlParserUtils.getAttributeValue(parser, "value"));
                        }
                    }
                    break;
                // Whitespace between tags also arrives as TEXT, but it is ignored because tagName
                // is either null after an end tag or is not "name" under "location".
                case XmlPullParser.TEXT:
                    if (!TextUtils.isEmpty(lastTagName) && !TextUtils.isEmpty(tagName)) {
                        if (lastTagName.equals("location") && tagName.equals("name")) {
                            locationName = parser.getText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Adding on the closing tag means a "time" element is added only once it
                    // closes, and no flush is needed after the loop.
                    if (parser.getName() != null && parser.getName().equals("time") && item != null) {
                        fiveDaysForecastItems.add(item);
                    }
                    // Clearing on every end tag is what lets the START_TAG branch tell a child
                    // element from a sibling.
                    tagName = null;
                    break;
                case XmlPullParser.CDSECT:
                    break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
        return fiveDaysForecastItems;
    }

    /**
     * Sixteen-day entry point: returns null, not an empty list, when checkErrors reports a null
     * page or an error body, so callers must check for null.
     */
    public static List<FiveDaysForecastItem> parse16DaysForecast(String pageXML) throws IOException {
        List<FiveDaysForecastItem> fiveDaysForecastItems = null;
        // The check runs on the raw string before any parsing, because an error body matching the
        // check is not XML and would otherwise fail in the parser.
        if (!checkErrors(pageXML)) {
            InputStream is = null;
            try {

                is = new ByteArrayInputStream(pageXML.getBytes("UTF-8"));

                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(is, null);

                fiveDaysForecastItems = read16DaysForecast(parser);
            } catch (XmlPullParserException e) {
                throw new IOException(e);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        return fiveDaysForecastItems;
    }

    /**
     * Returns true for a null page or for a body containing the literal "cod":"404" pair with the
     * value quoted as a string; any other text, including other error bodies, passes as false.
     */
    private static boolean checkErrors(String page) {
        if (page == null) {
            return true;
        } else if (page.contains("\"cod\":\"404\"")) {
            return true;
        }
        return false;
    }
}

/*
 * Holds one name and one value, tagged with a ParameterType chosen by the public constructor that
 * was called; primitives are boxed into a single Object field. Readers check getType and then call
 * the matching getter, because each getter casts the value and a mismatch throws
 * ClassCastException. For example, an int parameter read with getLongValue fails, since an Integer
 * is not a Long.
 */
package com.garleza.browser.utilities;

import java.util.List;

import com.garleza.downloadmanager.GarlezaDownloadCategory;

/**
 * A named, typed value carried as an Intent extra between the browser and its manager screen
 * (see CommunicationHelper.fillExtra).
 */
public class Parameter {

    private final String name;
    private final ParameterType type;
    private final Object value;

    /**
     * Private, so the type tag can only come from an overload that matches the Java type of the
     * value.
     */
    private Parameter(String name, ParameterType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * Overload resolution picks the tag at compile time, so new Parameter(name, 5) is INT; pass
     * (byte) 5 or 5L to get BYTE or LONG.
     */
    public Parameter(String name, boolean value) { this(name, ParameterType.BOOLEAN, value); }
    public Parameter(String name, byte value) { this(name, ParameterType.BYTE, value); }
    public Parameter(String name, char value) { this(name, ParameterType.CHAR, value); }
    public Parameter(String name, short value) { this(name, ParameterType.SHORT, value); }
    public Parameter(String name, int value) { this(name, ParameterType.INT, value); }
    public Parameter(String name, long value) { this(name, ParameterType.LONG, value); }
    public Parameter(String name, float value) { this(name, ParameterType.FLOAT, value); }
    public Parameter(String name, double value) { this(name, ParameterType.DOUBLE, value); }
    public Parameter(String name, String value) { this(name, ParameterType.STRING, value); }
    public Parameter(String name, PageText value) { this(name, ParameterType.PAGE_TEXT, value); }
    public Parameter(String name, ElementHTML value) { this(name, ParameterType.ELEMENT_HTML, value); }
    public Parameter(String name, GarlezaDownloadCategory value) { this(name, ParameterType.DOWNLOAD_CATEGORY, value); }
    public Parameter(String name, List<GarlezaDownloadCategory> value) { this(name, ParameterType.DOWNLOAD_CATEGORIES_LIST, value); }

    public String getname() { return name; }
    public ParameterType getType() { return type; }

    public boolean getBooleanValue() { return (Boolean) value; }
    public byte getByteValue() { return (Byte) value; }
    public char getCharValue() { return (Character) value; }
    public short getShortValue() { return (Short) value; }
    public int getIntValue() { return (Integer) value; }
    public long getLongValue() { return (Long) value; }
    public float getFloatValue() { return (Float) value; }
    public double getDoubleValue() { return (Double) value; }
    public String getStringValue() { return (String) value; }
    public PageText getPageText() { return (PageText) value; }
    public ElementHTML getElementHTML() { return (ElementHTML) value; }
    public GarlezaDownloadCategory getCategory() { return (GarlezaDownloadCategory) value; }

    /**
     * The cast is unchecked: the list's element type is not verified, so a wrong element fails
     * only when it is read.
     */
    @SuppressWarnings("unchecked")
    public List<GarlezaDownloadCategory> getCategories() { return (List<GarlezaDownloadCategory>) value; }
}

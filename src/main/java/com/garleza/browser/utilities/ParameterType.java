/*
 * Kinds of parameter value: primitives, strings, page text, HTML elements and download categories.
 */
package com.garleza.browser.utilities;

public enum ParameterType {

    BOOLEAN,

    CHAR,
    BYTE,
    SHORT,
    INT,
    LONG,

    FLOAT,
    DOUBLE,

    STRING,

    PAGE_TEXT,

    ELEMENT_HTML,

    DOWNLOAD_CATEGORY,

    DOWNLOAD_CATEGORIES_LIST,

}

/*
 * Holds one spine entry: the manifest id it references and its linear flag.
 */
package com.garleza.epub3reader.model;

public class OpfSpineItem {
    private final String idref;
    private final boolean linear;
    
    public OpfSpineItem(String idref, boolean linear) 
    {
        this.idref = idref;
        this.linear = linear;
    }
    
    public String getIdref() {
        return idref;
    }
    
}

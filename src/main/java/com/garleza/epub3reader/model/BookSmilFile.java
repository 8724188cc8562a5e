/*
 * Collects SMIL par elements in insertion order; getParList returns the same list that
 * addParElement fills, so later additions show through it.
 */
package com.garleza.epub3reader.model;

import java.util.ArrayList;

public class BookSmilFile {
    private final ArrayList<SmilParElement> parList;
    
    public BookSmilFile(String smilFileHref) {
        parList = new ArrayList<SmilParElement>();
    }
    
    public BookSmilFile() {
        this("");
    }
    
    public void addParElement(SmilParElement parElement){
        parList.add(parElement);
    }
    
    public ArrayList<SmilParElement> getParList(){
        return parList;
    }
}

/*
 * Accumulates paragraph text together with a sub-element counter and a flag. append changes
 * neither the counter nor the flag; they move only through updateCount and
 * updateHasParagraphElement, and the flag never returns to false.
 */
package com.garleza.epub3reader.model;

public class ParagraphStringBuilder {
    private StringBuilder  text;
    private int subElementCount;
    private boolean hasParagraphElement;
    
    
    public ParagraphStringBuilder() {
        text = new StringBuilder();
        subElementCount = 0;
        hasParagraphElement = false;
    }
    
    
    public void append(String addText) {
        text.append(addText);
    }
    
    
    public void updateCount() {
        subElementCount ++;
    }
    
    public int getNbSubElement() {
        return subElementCount;
    }
    
    @Override
    public String toString() {
        return text.toString();
    }
    
    public boolean hasDivElement() {
        return hasParagraphElement;
    }
    
    
    public void updateHasParagraphElement() {
        hasParagraphElement = true;
    }
}

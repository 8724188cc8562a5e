/*
 * Keeps two lookups keyed by section index, one holding each section's page count and one holding
 * the built section object, so that page totals and sections can be read back without rebuilding
 * them.
 */
package com.garleza.audioreader.fragments.epub3.utilities;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garleza.audioreader.fragments.common.objects.AbstractSection;

public class BookCache {
    private SparseIntArray numPageMap;
    private SparseArray<AbstractSection> sectionsMap;

    public BookCache() {
        numPageMap = new SparseIntArray();
        sectionsMap = new SparseArray<AbstractSection>();
    }

    /**
     * The clone calls duplicate both maps, but the copy still shares the AbstractSection objects
     * with the source.
     */
    public BookCache(BookCache copy) {
        numPageMap = copy.getNumPageMap().clone();
        sectionsMap = copy.getSections().clone();
    }

    public void addPageMapping(int indexSection, int nbPage) {numPageMap.put(indexSection, nbPage);}
    public void addSection(int indexSection, AbstractSection section) {sectionsMap.put(indexSection, section);}
    public int getNumPageMapSize() {return numPageMap.size();}
    public int getNbPage(int index) {return numPageMap.get(index);}
    public AbstractSection getSection(int spIndex) {return sectionsMap.size()<1? null: sectionsMap.get(spIndex);}
    public int getTotalPageNumber() {
        int totalNbPage = 0;
        // Reads keys 0 to size-1, and a key that was never added reads as 0, so the sum covers
        // every page only when indices were added contiguously from 0.
        for (int i = 0; i< numPageMap.size(); i++) totalNbPage += numPageMap.get(i);
        return totalNbPage;}

    public SparseArray<AbstractSection> getSections() {return sectionsMap;}
    public SparseIntArray getNumPageMap() {return numPageMap;}
}

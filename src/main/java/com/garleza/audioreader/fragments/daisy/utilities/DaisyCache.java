/*
 * Holds two integer-keyed maps for a Daisy book: one from int keys to int values, and one from int
 * keys to DaisySection objects. The getters return the field maps themselves, so callers fill and
 * read them directly. copy merges another cache into this one.
 */
package com.garleza.audioreader.fragments.daisy.utilities;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class DaisyCache {
	private SparseIntArray mapNumPage;
	private SparseArray<DaisySection> sectionsMaps;
	
	public DaisyCache(){
		mapNumPage = new SparseIntArray();
		sectionsMaps = new SparseArray<DaisySection>();		
	}
	
	public SparseIntArray getMapNumPage(){
		return mapNumPage;
	}
	
	public SparseArray<DaisySection> getSectionsMaps(){
		return sectionsMaps;
	}
	
	/**
	 * Adds every entry of dc into this cache. A key already present is overwritten by dc's value,
	 * and keys found only here are kept. Section objects are shared by reference, not duplicated.
	 * Afterwards each entry of dc is logged at error level.
	 */
	public void copy(DaisyCache dc){
		for(int i=0; i<dc.getMapNumPage().size(); i++){
			int key = dc.getMapNumPage().keyAt(i);
			mapNumPage.put(key, dc.getMapNumPage().valueAt(i));
		}
		
		for(int i=0; i<dc.getSectionsMaps().size(); i++){
			int key = dc.getSectionsMaps().keyAt(i);
			sectionsMaps.put(key, dc.getSectionsMaps().valueAt(i));
		}
		for(int i=0; i<dc.getMapNumPage().size(); i++){
			int key = dc.getMapNumPage().keyAt(i);
			Log.e("DaisyCache", "getMapNumPage: i="+i+" key="+key+" value="+dc.getMapNumPage().valueAt(i));
		}
		
		for(int i=0; i<dc.getSectionsMaps().size(); i++){
			int key = dc.getSectionsMaps().keyAt(i);
			Log.e("DaisyCache", "getSectionsMaps: i="+i+" key="+key+" value="+dc.getSectionsMaps().valueAt(i));
		}
	}

}

/*
 * Builds a cycle of photo display modes from the style resources whose names start with "main_":
 * one mode per style, plus a final original-image mode. init rotates the first four styles, then
 * fills the two color lists with one entry per style and white-on-black for the last mode.
 * photoViewMode indexes both lists, so init must run before the color getters.
 */
package com.garleza.magniforion.utils;

import android.content.Context;
import android.graphics.Color;

import com.garleza.ocrion.R;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class ViewModeConstants {
	private static int LAST_SAVED_PHOTO_MODE = 0;
	/**
	 * init reads indices 0 to 3, so at least four matching styles are needed.
	 */
	private static final List<String> themeList = UtilityBox.getresourceList(R.style.class, "main_");
	
	

	//Both lists are linked to themeList, and then size+1 with Original Image Mode
	private static ArrayList<Integer> foregroundColors = new ArrayList<Integer>(themeList.size()); 
	private static ArrayList<Integer> backgroundColors = new ArrayList<Integer>(themeList.size());
	
	
	private static int videoViewMode = themeList.size();
	private static int photoViewMode = 0;
	
	public static void init(Context pContext) {
		foregroundColors.clear();
		backgroundColors.clear();
		// Moves the first style to fourth place and shifts the next three up one.
		String black_on_white = themeList.get(0);
		String white_on_black = themeList.get(1);
		String yellow_on_black = themeList.get(2);
		String yellow_on_blue = themeList.get(3);
		
		themeList.set(0, white_on_black);
		themeList.set(1, yellow_on_black);
		themeList.set(2, yellow_on_blue);
		themeList.set(3, black_on_white);
		
		
		for (String style : themeList) {
			foregroundColors.add(GarlezaThemeUtils.getForegroundColor(pContext, style));
			backgroundColors.add(GarlezaThemeUtils.getBackgroundColor(pContext, style));
		}
		
		//add white/black for original image
		foregroundColors.add(Color.WHITE);
		backgroundColors.add(Color.BLACK);

		// Falls back to 0 when no "defaultPhotoMode" value has been saved.
		LAST_SAVED_PHOTO_MODE= pContext.getSharedPreferences("MagnifOrion_ViewModeConstants", 
					Context.MODE_PRIVATE).getInt("defaultPhotoMode", 0);
	}
	
	public static int countModes() {
		return (themeList.size()+1);
	}

	public static int getCurrentPhotoMode() {
		return photoViewMode;
	}

	/**
	 * The original-image mode is the extra last slot, at index equal to the style count.
	 */
	public static boolean isOriginalPhotoMode() {
		return (getCurrentPhotoMode() == themeList.size());
	}	

	public static int getCurrentPhotoModeForegroundColor() {
		return foregroundColors.get(getCurrentPhotoMode());
	}

	public static int getCurrentPhotoModeBackgroundColor() {
		return backgroundColors.get(getCurrentPhotoMode());
	}
	
	/**
	 * With 5 styles countModes is 6, so from mode 5 the next mode is (5+1)%6 = 0.
	 */
	public static void setNextPhotoMode() {
		setPhotoMode((getCurrentPhotoMode()+1) % countModes());
	}
	
	public static void setPhotoMode(int pIndex) {
		// Indices outside 0..style count are ignored and the current mode is kept.
		if (pIndex >= 0 && pIndex <= themeList.size()) {
			photoViewMode = pIndex;
		}
	}	
}

/*
 * Lists the installed OCR languages in a dynamic list screen and makes the chosen one current. At
 * creation, the adapter is filled with the installed languages, which it sorts, and with the
 * current language. A YES key or a touch selects the row, stores that language as current and
 * closes the screen.
 */
package com.garleza.ocrion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.ocrion.OCRLanguageUtils;
import com.garleza.ocrion.R;
import com.garleza.ocrion.adapters.AdapterOCRLanguage;

public class FragmentOCRLanguageList extends FragmentScreenListDynamic {
	private static final String TAG = FragmentOCRLanguageList.class.getSimpleName();

	public FragmentOCRLanguageList() {
		super();
	}

	public FragmentOCRLanguageList(AdapterOCRLanguage adapter, int title) {
		super(adapter, title);
	}

	public static FragmentOCRLanguageList createInstance(Context context) {
		AdapterOCRLanguage adapter = new AdapterOCRLanguage(
				context, R.layout.garleza_ocrion_content_list_item);
		return new FragmentOCRLanguageList(adapter, R.array.garleza_ocrion_ocr_lang_menu_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAdapter().setContent(OCRLanguageUtils.getInstalledLanguages(), OCRLanguageUtils.getCurrentLanguage(parent));
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventType) {
		// Base handling runs first; YES then acts on whatever index the cursor holds.
		super.handleKeyEvent(eventType);
		switch (eventType) {
		case YES:
			launchAction(getIndexCursor());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Touch is ignored in blind mode and on the blank rows that the adapter appends after the
		// real entries. For example, with 4 languages, only indexes 0 to 3 respond.
		if (!parent.isBlindMode && index >= 0 && index < getRealCount()) {
			// On vibre pour le retour tactile
			vibrate();
			// On définit le curseur à la position du clic
			setIndexCursor(index);
			// On déclenche l'action associée
			launchAction(index);
		}
	}

	public void launchAction(int index) {
		OCRLanguageUtils.OCRLanguage newLanguage= getAdapter().getOCRLanguage(index);
		// Blank padding rows give null, so pressing YES on them changes nothing and keeps the
		// screen open.
		if (newLanguage != null) {
			OCRLanguageUtils.setCurrentLanguages(parent, newLanguage);
			parent.finishCurrentFragment();
		}
	}
	
	@Override
	public AdapterOCRLanguage getAdapter() {
		return (AdapterOCRLanguage) super.getAdapter();
	}

}

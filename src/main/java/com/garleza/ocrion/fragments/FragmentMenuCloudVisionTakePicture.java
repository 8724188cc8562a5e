/*
 * Builds the take-picture menu screen, whose entries come from a resource array and whose handlers
 * open a language chooser or a help or shortcut message screen. On resume, extras showing
 * remaining Cloud Vision uses and the current local OCR language are attached to their entries
 * before the base class resumes. filterAdapterList drops the entries that the current
 * configuration disables and rebuilds the adapter's id array in its original order.
 */
package com.garleza.ocrion.fragments;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.ocrion.OCRConstants;
import com.garleza.ocrion.OCRLanguageUtils;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.R;
import com.garleza.utilities.UtilityBox;

import java.util.HashSet;
import java.util.Set;

public class FragmentMenuCloudVisionTakePicture extends FragmentScreenListMenu {

	public FragmentMenuCloudVisionTakePicture() {
		super(R.array.garleza_ocrion_take_picture_menu,
		R.layout.layout_list_item, R.array.garleza_ocrion_take_picture_menu_title);
	}

	@Override
	public void onResume() {
		refreshExtras();
		super.onResume();
	}

	public OCRionActivity getParent() {
		return (OCRionActivity)parent;
	}

	/**
	 * Each extra has a displayed form and a read form. With 12 uses left, the credits entry shows
	 * " : 12" and reads " 12 " followed by the suffix string. Before the manager is initialized,
	 * both forms are empty.
	 */
	protected void refreshExtras() {
		if (getParent() != null && getParent().getCloudVisionManager() != null) {
			if (!getParent().getCloudVisionManager().hasBeenInitialized())
				setExtra(R.array.garleza_ocrion_take_picture_menu_cloudvision_credits, "","");
			else {
				int nbCredits = getParent().getCloudVisionManager().getRemainingUses();
				String remaningUsesSuffix = getResources().getString(R.string.garleza_ocrion_ocr_remaining_uses_suffix_read);
				setExtra(R.array.garleza_ocrion_take_picture_menu_cloudvision_credits,
						" : " + nbCredits,
			  " " + nbCredits + " " + remaningUsesSuffix);
			}
		}
		// The language extra is set whatever the manager's state, so it is refreshed even when no
		// Cloud Vision manager exists.
		OCRLanguageUtils.OCRLanguage currentLang = OCRLanguageUtils.getCurrentLanguage(parent);
		setExtra(R.array.garleza_ocrion_take_picture_menu_local_ocr_lang, " : " + currentLang.getLabel(),
				", " + currentLang.getLabelRead());
	}
	
	public void chooseLocalOcrLang() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentOCRLanguageList.createInstance(parent), true);
	}

	public void displayShortcuts() {
		launchNotifyMessage(R.array.garleza_ocrion_take_picture_menu_shortcuts,
		R.string.garleza_ocrion_take_picture_menu_shortcuts_message);
	}

	public void displayHelp() {
		launchNotifyMessage(R.array.garleza_ocrion_take_picture_menu_help,
		R.string.garleza_ocrion_take_picture_menu_help_message);
	}

	protected void launchNotifyMessage(int title, int message) {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentNotifyMessage(title, getString(message)), true);
	}

	@Override
	public void filterAdapterList() {
		Set<Integer> blacklist = new HashSet<Integer>();
		if (!OCRConstants.isCloudVisionEnabled(parent)) {
			blacklist.add(R.array.garleza_ocrion_take_picture_menu_cloudvision_credits);
			blacklist.add(R.array.garleza_ocrion_take_picture_menu_help);
		}
		if (UtilityBox.isClariaZoomPlaystore(parent)) {
			blacklist.add(R.array.garleza_ocrion_take_picture_menu_shortcuts);
		}
		// The new array is sized as the list length minus the blacklist size, so each blacklisted
		// id must appear exactly once in listElements. For example, 6 entries with 2 removed gives
		// 4 slots, which are filled in their original order.
		if (mAdapter != null && getAdapter().listElements.length > 0 && blacklist.size() > 0) {
			int i = 0, newMenuSize = getAdapter().listElements.length - blacklist.size();
			int[] newMenu = new int[newMenuSize];
			int newMenuPosition = 0;
			for (int element : getAdapter().listElements) {
				if (!blacklist.contains(getAdapter().listElements[i])) {
					newMenu[newMenuPosition] = element;
					newMenuPosition++;
				}
				i++;
			}
			getAdapter().listElements = newMenu;
			getAdapter().notifyDataSetChanged();
		}
	}
}

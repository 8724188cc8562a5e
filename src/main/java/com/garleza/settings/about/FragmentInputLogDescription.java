/*
 * Screen where the user types a description for a log report. The yes key passes the typed text to
 * the step that chooses which apps' logs to include, which then opens the sender. Input starts
 * with auto-capitalization and offers lowercase, uppercase and numeric multiline keyboards.
 */
package com.garleza.settings.about;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.settings.R;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentInputLogDescription extends FragmentScreenScrollEditText {

	public FragmentInputLogDescription() {
		super();
	}
	/**
	 * Constructor
	 * @param screenTitle title of the screen
	 */
	public FragmentInputLogDescription(int screenTitle) {
		super(screenTitle);
	}
	
	/**
	 * Creates a new instance
	 * @return FragmentInputLogDescription instance
	 */
	public static FragmentInputLogDescription createInstance() {
		return new FragmentInputLogDescription(R.array.garleza_settings_send_error_report_input_description_title);
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		// The base handling runs first. Only yes then moves on, passing the current edit text;
		// other keys need nothing extra.
		super.handleKeyEvent(keyboardEventEnum);
		switch (keyboardEventEnum) {
		case YES:
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentChooseAppsLogsReport.createInstance(getEditTextContent()), true);
            break;
		default:
			break;
		}
	}
	
	@Override
	public boolean isAutoUpperEnabled() {
		return true;
	}
	
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		// The list order gives the order of keyboard layouts, starting with lowercase.
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC));
	}
}

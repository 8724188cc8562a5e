/*
 * Brightness picker that applies each choice as soon as the cursor reaches it, so the screen shows
 * the effect live. onCreate records the previous brightness value and auto mode. NO restores them,
 * while YES or a launch action keeps the current choice and closes the screen. Cursor positions 0
 * to 4 map, in order, to auto, 255, 150, 80 and 10. The launch methods write those same values
 * directly. Every key event also goes to the base handling after this class's own handling.
 */
package com.garleza.settings.screen;

import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListMenu;

public class FragmentScreenBrightnessConfiguration extends FragmentScreenListMenu {

	/**
	 * These fields hold a snapshot taken in onCreate, before any cursor movement changes the
	 * brightness. NO uses it to restore the prior state.
	 */
	int	oldScreenBrightness	= 0;
	boolean oldModeIsAutoBrightness;

	public FragmentScreenBrightnessConfiguration() {
	}

	public FragmentScreenBrightnessConfiguration(int menuID, int layoutListID,
			int titleID) {
		super(menuID, layoutListID, titleID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldScreenBrightness = getGarlezaGlobalSystemSettings().Screen_Settings.getScreenBrightness();
		oldModeIsAutoBrightness = getGarlezaGlobalSystemSettings().Screen_Settings.isScreenBrightnessAuto();
	}



	public void launch_brightness_auto() {
		setBrightnessAuto(true);
		this.parent.finishCurrentFragment();
	}

	public void launch_brightness_max() {
		setBrightnessValue(255);
		this.parent.finishCurrentFragment();
	}

	public void launch_brightness_strong() {
		setBrightnessValue(150);
		this.parent.finishCurrentFragment();
	}

	public void launch_brightness_middle() {
		setBrightnessValue(80);
		this.parent.finishCurrentFragment();
	}

	public void launch_brightness_min() {
		setBrightnessValue(10);
		this.parent.finishCurrentFragment();
	}

	public void setBrightnessAuto(boolean brightness) {
		getGarlezaGlobalSystemSettings().Screen_Settings.setScreenBrightnessAuto(brightness);
	}

	/**
	 * Auto mode is switched off before the value is written, so a manual value is never left
	 * alongside auto mode.
	 */
	public void setBrightnessValue(int brightness) {
		setBrightnessAuto(false);
		getGarlezaGlobalSystemSettings().Screen_Settings.setScreenBrightness(brightness);
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// restore the previous brightness on cancel
		if(event == FragmentKeyboard.KeyboardEventEnum.NO)
		{
			// Restoring auto mode only turns auto back on; the saved value is not rewritten.
			// Restoring a manual value writes the saved value and turns auto off.
			if(oldModeIsAutoBrightness)
				getGarlezaGlobalSystemSettings().Screen_Settings.setScreenBrightnessAuto(true);
			else
				setBrightnessValue(oldScreenBrightness);
		}
		if(event == FragmentKeyboard.KeyboardEventEnum.YES)
		{
			// YES closes the screen, leaving the brightness set by the last cursor position. The
			// event still reaches super.handleKeyEvent below.
			parent.finishCurrentFragment();
		}
		super.handleKeyEvent(event);
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		int position = getIndexCursor();

		Log.e("PARAMETERS", "position="+position);

		// A cursor outside the real entries, such as -1 or a filler row beyond getRealCount,
		// changes nothing and only runs the base scroll handling.
		if(position >= getRealCount() || position < 0)
		{
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			return;
		}
		// The case order must match the order of the menu array; otherwise the live preview would
		// apply a different level than the highlighted entry.
		switch (position) {
			// AUTO
			case 0:
				setBrightnessAuto(true);
				break;
			// MAX
			case 1:
				setBrightnessValue(255);
				break;
			// STRONG
			case 2:
				setBrightnessValue(150);
				break;
			// MIDDLE
			case 3:
				setBrightnessValue(80);
				break;
			// MIN
			case 4:
				setBrightnessValue(10);
				break;
			default:
				break;
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}

/*
 * Shows the values of a MenuListInput as a list screen and lets the user pick one. The adapter is
 * built in the constructor and read by the text, count and audio methods; onCreateView also
 * installs it on the list view, positioned at the stored selection. A YES key, or a tap outside
 * blind mode, stores the cursor index, refreshes the prompt and pops this fragment. NO pops it
 * without changing the selection.
 */
package com.garleza.browser.promptGeneric.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.promptGeneric.MenuListInput;
import com.garleza.browser.promptGeneric.ui.PromptAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;

public class FragmentMenuListInput extends FragmentScreenList {
    private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
    private final MenuListInput menuListInput;
    private final PromptAdapter promptAdapter;
    private final MenuListInputAdapter menuListInputAdapter;

    public FragmentMenuListInput(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity, MenuListInput menuListInput, PromptAdapter promptAdapter) {
        super(-2);
        this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
        this.menuListInput = menuListInput;
        this.promptAdapter = promptAdapter;

        this.menuListInputAdapter = new MenuListInputAdapter(garlezaBrowserManagerActivity, menuListInput);
        // The inherited mAdapter field gets the same adapter instance that onCreateView later sets
        // on listViewMenu.
        mAdapter = menuListInputAdapter;
    }

    @Override
    public void onListBottom() {

    }

    @Override
    public void onListTop() {

    }

    @Override
    protected void launchAudioTaskScroll() {
        // The cursor can be out of range, in which case getText returns null and nothing is
        // spoken.
        final int cursor = getIndexCursor();
        String txt = menuListInputAdapter.getText(cursor);
        if (txt != null) {
            // Whitespace-only entries are skipped as well: "  " trims to "" and launches no audio.
            txt = txt.trim();
            if (txt.length() > 0) {
                launchAudioTask(52, txt);
            }
        }
    }

    @Override
    public String getDisplayTextAtPosition(int position) {
        return menuListInputAdapter.getText(position);
    }

    @Override
    public int getRealCount() {
        return menuListInputAdapter.getRealCount();
    }

    private void clickOn(int index) {
        // An out-of-range index, such as -1 or numberOfValues(), is ignored, so the fragment stays
        // open and the selection is unchanged.
        if (index >= 0 && index < menuListInput.numberOfValues()) {
            // The selection is stored before updatePrompt so the prompt shows the new value; the
            // fragment is popped only after both.
            menuListInput.setSelectedIndex(index);
            promptAdapter.updatePrompt();
            garlezaBrowserManagerActivity.popFragement();
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        final int cursor = getIndexCursor();

        switch (keyboardEventEnum) {
            case YES:
                clickOn(cursor);
                vibrate();
                break;

            case NO:
                // Cancels the menu and leaves the previous selection in place.
                garlezaBrowserManagerActivity.popFragement();
                vibrate();
                break;

            default:
                // Every other key, such as cursor movement, is handled by the list screen.
                super.handleKeyEvent(keyboardEventEnum);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);

        listViewMenu.setAdapter(menuListInputAdapter);
        // Scrolls so the currently selected value is the first visible row, with a top offset of
        // 0.
        listViewMenu.setSelectionFromTop(menuListInput.getSelectedIndex(), 0);

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In blind mode taps are ignored, so selection happens only through the YES key at the
        // cursor.
        if (!this.parent.isBlindMode) {
            clickOn(position);
        }
    }
}

/*
 * Shows a list of shortcut help entries from ShortCutAdapter, titled with the parameters-menu help
 * string. Scrolling speaks the entry under the cursor together with its position. The NO key goes
 * back to the parameters menu, and every other key is left to the base list screen.
 */
package com.garleza.browser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.adapter.ShortCutAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;

public class FragmentShortCuts extends FragmentScreenList implements GarlezaConstants {
    private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
    private final ShortCutAdapter shortCutAdapter;

    public FragmentShortCuts(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity) {
        super(-2);

        if (garlezaBrowserManagerActivity == null) {
            throw new NullPointerException("garlezaBrowserManagerActivity musn't be null !");
        }

        this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;

        this.shortCutAdapter = new ShortCutAdapter(this.garlezaBrowserManagerActivity);


        // The base class also gets this adapter, so its cursor and count logic read the same rows
        // the list view shows.
        mAdapter = shortCutAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        listViewMenu.setAdapter(shortCutAdapter);
        setTitle(garlezaBrowserManagerActivity.getResources().getString(R.string.garlezaParametersMenuHelp), false);

        return view;
    }

    @Override
    protected void launchAudioTaskScroll() {
        // Null or blank labels are not spoken. Otherwise the label is formatted with a one-based
        // position and the total, so cursor 0 in a list of 4 gives 1 and 4.
        String textState = shortCutAdapter.getText(getIndexCursor());

        if (textState != null) {
            textState = textState.trim();
            if (textState.length() > 0) {
                textState = parent.getResources().getString(R.string.genericListMenuPosition, textState, Integer.valueOf(getIndexCursor() + 1), Integer.valueOf(getRealCount()));
                launchAudioTask(61, textState, Boolean.valueOf(true));
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (this.parent.isBlindMode) {
        }
    }

    @Override
    public String getDisplayTextAtPosition(final int position) {
        return shortCutAdapter.getText(position);
    }

    @Override
    public int getRealCount() {
        return shortCutAdapter.getRealCount();
    }

    @Override
    public void onListTop() {
    }

    @Override
    public void onListBottom() {
    }

    /**
     * YES has no special action here and falls to the base handler.
     */
    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum keyBoardEvent) {

        switch (keyBoardEvent) {
            // Returns to the parameters menu rather than the main menu, and skips the base
            // handler.
            case NO:
                garlezaBrowserManagerActivity.showParatemetrsMenu();
                vibrate();
                break;

            default:
                super.handleKeyEvent(keyBoardEvent);
                break;
        }
    }
}

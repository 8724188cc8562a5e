/*
 * Lists the pages visited in one tab and moves the browser to a picked page by sending a relative
 * navigation step through CommunicationHelper. initialize must be called with the tab before the
 * view is created, because onCreateView positions the list from that tab's page count and selected
 * index. Rows run in reverse page order, with the last page at row 0, so row positions are
 * mirrored into page indices before the step is computed. A pick comes from a touch outside blind
 * mode or from YES, while NO returns to the main menu.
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
import com.garleza.browser.adapter.TabHistoryAdapter;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;

public class FragmentTabHistory extends FragmentScreenList implements GarlezaConstants {
    private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
    private final TabHistoryAdapter tabHistoryAdapter;
    /**
     * Set by initialize; onCreateView and clickOn read it without a null check, so it must be set
     * before either runs.
     */
    private TabInformation tabInformation;

    public FragmentTabHistory(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity) {
        super(-2);

        if (garlezaBrowserManagerActivity == null) {
            throw new NullPointerException("garlezaBrowserManagerActivity musn't be null !");
        }

        this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;

        this.tabHistoryAdapter = new TabHistoryAdapter(this.garlezaBrowserManagerActivity);

        mAdapter = tabHistoryAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // After the adapter is attached, the list starts on the current page, mirrored from its
        // page index: with 5 pages and selected index 1, it starts at row 5 - 1 - 1 = 3.
        listViewMenu.setAdapter(tabHistoryAdapter);
        // select the current page by default rather than the first ones
        listViewMenu.setSelectionFromTop(tabInformation.getNumberOfPage() - 1 - tabInformation.getKeySelectedIndex(), 0);
        setDividerVisible();
        listViewMenu.setDividerHeight(4);
        dividerHeight = 4;

        return view;
    }

    @Override
    protected void launchAudioTaskScroll() {
        String textState = tabHistoryAdapter.getTextToSpeak(getIndexCursor());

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
        // In blind mode a touch is ignored; YES in handleKeyEvent makes the pick instead.
        if (!this.parent.isBlindMode) {
            clickOn(position);
        }
    }

    private void clickOn(final int position) {
        final PageInformation pageInformation = tabHistoryAdapter.getPageInformation(position);

        if (pageInformation != null) {
            final int selectedPosition = tabInformation.getKeySelectedIndex();
            // The row is mirrored into a page index, and the step is that index minus the selected
            // one. With 5 pages and selected index 2, row 0 gives destination 4 and step +2, and
            // row 4 gives destination 0 and step -2.
            final int pageDestination = tabInformation.getPagesCount() - position - 1;
            final int navigationStep = pageDestination - selectedPosition;

            CommunicationHelper.sendNavigate(garlezaBrowserManagerActivity, garlezaBrowserManagerActivity.getTabsInformation(), navigationStep);
        }
    }

    @Override
    public String getDisplayTextAtPosition(final int position) {
        return tabHistoryAdapter.getText(position);
    }

    @Override
    public int getRealCount() {
        return tabHistoryAdapter.getRealCount();
    }

    @Override
    public void onListTop() {
    }

    @Override
    public void onListBottom() {
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum keyBoardEvent) {
        final int position = getIndexCursor();

        switch (keyBoardEvent) {

            // Navigates first, then passes YES to the base handler too.
            case YES:
                clickOn(position);
                super.handleKeyEvent(keyBoardEvent);
                break;

            // NO skips the base handler.
            case NO:
                garlezaBrowserManagerActivity.returnToMainMenu();
                vibrate();
                break;

            default:
                super.handleKeyEvent(keyBoardEvent);
                break;
        }
    }

    @Override
    public boolean setDividerVisible() {
        return true;
    }

    /**
     * Must be called before the view is created; it also hands the tab to the adapter that builds
     * the rows.
     */
    public void initialize(final TabInformation tabInformation) {
        this.tabInformation = tabInformation;
        tabHistoryAdapter.setTabInformation(this.tabInformation);
    }
}

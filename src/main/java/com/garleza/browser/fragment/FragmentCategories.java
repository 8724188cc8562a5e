/*
 * Shows a list of download categories for one URL and, when the user picks one, sends a download
 * request for that URL in the chosen category through CommunicationHelper. initialize must be
 * called first, to supply the URL and the categories. Both the list view and the base class read
 * those categories through the same CategoriesAdapter. A pick comes from a touch outside blind
 * mode or from the YES key, while NO returns to the main menu.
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
import com.garleza.browser.adapter.CategoriesAdapter;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.utilities.Debug;

public class FragmentCategories extends FragmentScreenList implements GarlezaConstants {
    private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
    private final CategoriesAdapter categoriesAdapter;
    /**
     * Set only by initialize; while it is null, clickOn sends nothing.
     */
    private String url;

    public FragmentCategories(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity) {
        super(-2);

        if (garlezaBrowserManagerActivity == null) {
            throw new NullPointerException("garlezaBrowserManagerActivity musn't be null !");
        }

        this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;

        this.categoriesAdapter = new CategoriesAdapter(this.garlezaBrowserManagerActivity);


        // The base class also gets this adapter, so its cursor and count logic read the same rows
        // the list view shows.
        mAdapter = categoriesAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        listViewMenu.setAdapter(categoriesAdapter);
        setTitle(garlezaBrowserManagerActivity.getResources().getString(R.string.garlezaDownloadChoiceTitle), false);

        return view;
    }

    @Override
    protected void launchAudioTaskScroll() {
        // Null or blank labels are not spoken. Otherwise the label is formatted with a one-based
        // position and the total, so cursor 2 in a list of 5 gives the values 3 and 5.
        String textState = categoriesAdapter.getText(getIndexCursor());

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
        // In blind mode a touch sends nothing; the pick then goes through the YES key in
        // handleKeyEvent.
        if (!this.parent.isBlindMode) {
            clickOn(position);
        }
    }

    private void clickOn(final int position) {
        final GarlezaDownloadCategory garlezaDownloadCategory = categoriesAdapter.getCategory(position);

        Debug.println("DOWNLOAD url : ", url);
        Debug.println("DOWNLOAD garlezaDownloadCategory : ", garlezaDownloadCategory);

        // Nothing is sent if initialize has not set a URL or if the position has no category.
        if ((url != null) && (garlezaDownloadCategory != null)) {
            CommunicationHelper.sendDownload(garlezaBrowserManagerActivity, garlezaBrowserManagerActivity.getTabsInformation(), url, garlezaDownloadCategory);
        }
    }

    @Override
    public String getDisplayTextAtPosition(final int position) {
        return categoriesAdapter.getText(position);
    }

    @Override
    public int getRealCount() {
        return categoriesAdapter.getRealCount();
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

            // Sends the download first, then lets the base class handle YES as well.
            case YES:
                clickOn(position);
                super.handleKeyEvent(keyBoardEvent);
                break;

            // Returns without calling the base handler, so NO only goes back to the main menu and
            // vibrates.
            case NO:
                garlezaBrowserManagerActivity.returnToMainMenu();
                vibrate();
                break;

            default:
                super.handleKeyEvent(keyBoardEvent);
                break;
        }
    }

    /**
     * Replaces both the URL and the category list, and must run before a pick can send anything.
     */
    public void initialize(final String url, final GarlezaDownloadCategory... categories) {
        this.url = url;
        categoriesAdapter.setCategories(categories);
    }
}

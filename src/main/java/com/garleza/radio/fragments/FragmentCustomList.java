/*
 * Filterable list of countries or languages used to choose which locale the radio list shows. A
 * choice by touch or by YES goes through saveLocale, which saves either a locale or a cleared
 * locale, marks the list for refresh and closes this screen. Typing a filter goes to
 * CustomListAdapter.onFilter. The chosen position is kept so the list scrolls back to it on
 * resume.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.radio.R;
import com.garleza.radio.adapters.CustomListAdapter;
import com.garleza.radio.utils.CountryItem;
import com.garleza.radio.utils.PreferencesUtils;

import java.util.ArrayList;

public class FragmentCustomList extends FragmentScreenListDynamicFilter {

    private static final String TAG = FragmentCustomList.class.getSimpleName();
    ArrayList<CountryItem> countrysList = new ArrayList<>();
    /**
     * Last position passed to saveLocale. onResume uses it to scroll the list back to that row.
     */
    private int itemSelected = 0;

    public FragmentCustomList() {
        super();
    }

    public FragmentCustomList(CustomListAdapter customListAdapter,ArrayList<CountryItem> countrysList) {
        super(customListAdapter,R.array.garleza_radio_class_radio_title);
        this.countrysList = countrysList;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume () {
        super.onResume();
        listViewMenu.setSelectionFromTop(itemSelected,0);
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View v, final int position, long id) {
        // Touch selection is ignored in blind mode, where YES selects instead. Touches at or past
        // the real item count, such as extra rows after the items, are ignored too.
        if (!this.parent.isBlindMode && position < getAdapter().getRealCount()) {
            saveLocale(position);
        }
    }

    @Override
    protected void onFilterUpdate(String filter) {

        CustomListAdapter adapter = (CustomListAdapter) getAdapter();
        adapter.onFilter(filter);
    }

    /**
     * Sauvegarde la langue
     * @param position Position de la langue
     */
    private void saveLocale (int position) {

        // Saved before the null check, so even a failed choice becomes the scroll position on
        // resume.
        itemSelected = position;
        CustomListAdapter adapter = (CustomListAdapter) getAdapter();
        CountryItem country = adapter.getElementAtRealList(position);
        if (country == null) {
            makeToast(getResources().getStringArray(R.array.garleza_radio_impossible_action)[0],getResources().getStringArray(R.array.garleza_radio_impossible_action)[1]);

        } else {
            /*Cas des favoris et des Changements de langues*/
            if (country.isSpecific() && country.isVisible()) {
                // An entry that is both specific and visible clears the saved locale instead of
                // storing one, and leaves the popular-country flag unchanged.
                PreferencesUtils.PREFS_UTILS.saveLocale(null);

            } else {
                PreferencesUtils.PREFS_UTILS.saveLocale(country.getLocale());
                PreferencesUtils.PREFS_UTILS.savePopularCountry(country.isPopularCountry());
            }
            // The refresh flag is set before the screen closes, so the screen that regains focus
            // can rebuild its list.
            PreferencesUtils.PREFS_UTILS.setNeedRefreshOnResume(true);
            this.parent.finishCurrentFragment();
        }

    }

    @Override
    public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum keyEventEnum) {

        switch (keyEventEnum) {
            case YES:
                // Selection happens before the superclass gets the key.
                saveLocale(getIndexCursor());
                break;
        }
        super.handleKeyEvent(keyEventEnum);
    }

    @Override
    public void playAtResume (int mode) {

        // Reads out the filter label, the title, the current item and its one-based position. For
        // example, cursor 0 in a list of 12 real items gives "... 1 of 12", with "of" taken from
        // the string resource.
        launchAudioTask(61,parent.getResources().getString(R.string.garleza_radio_t2s_filter_list) + ", " + getTitleAudio() + " , "+ getAdapter().getItem(getIndexCursor())
                + " " + (getIndexCursor() + 1) + " " + parent.getResources().getString(R.string.garleza_radio_t2s_utils_of) + " " +  getAdapter().getRealCount(), true);

    }

}

/*
 * Context menu of operations for one radio: toggle favorite, edit it, add a new radio, pick the
 * displayed country list, switch background playing and update the database. Each entry opens
 * another screen or changes the database or preferences and then closes this menu. The favorite
 * and exit-mode rows get their texts from the current state when the view is built. The radio may
 * be null, and the actions that need it then do nothing.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.radio.R;
import com.garleza.radio.adapters.CustomListAdapter;
import com.garleza.radio.utils.CountryComparator;
import com.garleza.radio.utils.CountryItem;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentMenuOperation extends FragmentScreenListContextual {

    private static final String TAG = FragmentMenuOperation.class.getSimpleName();

    private ArrayList<RadioItem> listRadios = null;
    private final RadioItem currentRadio;
    private int position = 0;

    public FragmentMenuOperation(ArrayList<RadioItem> list,RadioItem itemRadio,int menu) {
        super(menu, R.layout.layout_list_item, R.array.garleza_radio_menu_operation_title);

        this.currentRadio = itemRadio;
        this.listRadios = list;
        if (itemRadio != null) {
            // Position of the radio inside the given list. It is passed on to the edit screens so
            // the list can reopen at this radio. A null radio stores -1 instead.
            this.position = currentRadio.positionRadio(listRadios);

        } else {
            this.position = -1;
        }
    }

    /**
     * Initialise la vue
     */
    public void initView () {

        // With a null radio, the favorite row shows the add text.
        if (currentRadio != null && currentRadio.isFavorite()) {
            String [] text = parent.getResources().getStringArray(R.array.garleza_radio_text_remove_operation);
            // Both branches reuse the same row resource and change only its two texts, depending
            // on the current state.
            setExtra(R.array.garleza_radio_operation_prefered,text[0],text[1]);
        } else {
            String [] text = parent.getResources().getStringArray(R.array.garleza_radio_text_add_operation);
            setExtra(R.array.garleza_radio_operation_prefered,text[0],text[1]);
        }
        if (PreferencesUtils.PREFS_UTILS.isBackgroundPlaying()) {
            String [] text = parent.getResources().getStringArray(R.array.garleza_radio_text_exit_mode_on);
            setExtra(R.array.garleza_radio_operation_exit_mode,text[0],text[1]);
        } else {
            String [] text = parent.getResources().getStringArray(R.array.garleza_radio_text_exit_mode_off);
            setExtra(R.array.garleza_radio_operation_exit_mode,text[0],text[1]);
        }
    }
    /**
     * Création de la vue
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Called after the superclass has built the view, so the rows whose texts are changed
        // already exist.
        initView();

        return v;
    }

    /**
     * Passe la radio dans les favoris ou inversement
     */
    public void setPrefered () {

        if (currentRadio != null) {
            // The entry named by garleza_radio_favorite_cheat cannot be toggled or edited. It
            // shows the impossible-action toast instead.
            if (currentRadio.getName().equals(parent.getString(R.string.garleza_radio_favorite_cheat))) {
                makeToast(parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[0],parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[1]);
            } else {
                getAdapter().notifyDataSetChanged();
                // A custom radio that is already a favorite is deleted outright, not just
                // unfavorited. For example, a radio stored through FragmentAddRadioName is deleted
                // by this toggle. deleteRadio closes the menu itself.
                if (currentRadio.isFavorite() && currentRadio.isCustom())
                    deleteRadio();
                else {
                    if (currentRadio.isFavorite())
                        PreferencesUtils.PREFS_UTILS.getDB().updateFavoriteTo(false, currentRadio);
                    else {
                        Log.d(TAG, "setPrefered : Radio settée en true");
                        PreferencesUtils.PREFS_UTILS.getDB().updateFavoriteTo(true, currentRadio);
                    }
                    // Closes the menu after either favorite update, so the screen beneath regains
                    // focus.
                    parent.finishCurrentFragment();
                }
            }
        }
    }

    public void customIndexList () {

        // The same sorted list is given to both the adapter and the fragment, so both hold the
        // same order.
        ArrayList<CountryItem> countries = PreferencesUtils.PREFS_UTILS.getDB().getDisplayLanguages();
        Collections.sort(countries,new CountryComparator());
        CustomListAdapter adapter = new CustomListAdapter(parent,R.layout.garleza_radio_content_list_item,countries);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentCustomList(adapter,countries),true);

    }
    /**
     * Lance la fenetre de changement d'éléments
     */
    public void modifRadio () {

        if (currentRadio != null) {
            // The same guard as in setPrefered: the entry named by garleza_radio_favorite_cheat
            // cannot be opened for editing.
            if (currentRadio.getName().equals(parent.getResources().getString(R.string.garleza_radio_favorite_cheat))) {
                makeToast(parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[0], parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[1]);
            } else {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChangeRadio(currentRadio, position), true);
            }
        }
    }

    /**
     * Met en anti-veille on l'enlève du anti veille
     */
    public void changeExitMode () {

        // Inverts the saved flag and closes the menu in both branches, so the row text is built
        // again with the new state the next time the menu opens.
        if (PreferencesUtils.PREFS_UTILS.isBackgroundPlaying()) {
            PreferencesUtils.PREFS_UTILS.setBackgroundPlayingTo(false);
            parent.finishCurrentFragment();
        } else {
            PreferencesUtils.PREFS_UTILS.setBackgroundPlayingTo(true);
            parent.finishCurrentFragment();
        }
    }
    /**
     * Supprime la radio
     */
    public void deleteRadio () {
        PreferencesUtils.PREFS_UTILS.getDB().deletItem(currentRadio);
        parent.finishCurrentFragment();
    }

    /**
     * Permet d'ajouter une nouvelle radio
     */
    public void addRadio () {

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentAddRadio(R.array.garleza_radio_new_radio_title),true);
    }
    /**
     * Met à jour la base de donnée
     */
    public void updateDatabase () {

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentUpdateDatabaseLoading(false), true);
    }

    public void modifTimeout () {

    }

    private void updateDatabaseDebug () {

    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        switch (keyboardEventEnum) {
            // SHARP is handled here before the superclass gets the key.
            case SHARP:
                updateDatabaseDebug();
                break;
        }
        super.handleKeyEvent(keyboardEventEnum);
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }
}

/*
 * Second step of adding a radio: the user types a name for the URL received from the previous
 * screen. On YES, a non-blank name is turned into a RadioItem, checked against the database,
 * stored, and the radio list is reopened. An empty name or an entry that already exists only shows
 * a toast and leaves the database as it was.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.radio.R;
import com.garleza.radio.adapters.RadioListAdapter;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;

public class FragmentAddRadioName extends FragmentScreenScrollEditText {

    private String url;
    private String radioName;

    @Deprecated
    public FragmentAddRadioName() {
        super();
    }
    /**
     * The url passed here is the one kept and stored by addRadio.
     */
    public FragmentAddRadioName(int id,String url) {

        super(id);

        this.url = url;
    }

    @Override
    public boolean isAutoUpperEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Starts with an empty field, unlike the URL step, which prefills its text.
        setTextContent("");

        return v;
    }


    @Override
    protected void actionYESRunnable() {

    }

    @Override
    protected void actionNORunnable() {
        super.actionNORunnable();
    }

    @Override
    protected boolean defineActionWhenButtonNOPressed() {
        return true;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEventEnum) {
        if (keyEventEnum == FragmentKeyboard.KeyboardEventEnum.NO) {

        }
        super.handleKeyEvent(keyEventEnum);

        switch (keyEventEnum) {
            case YES:
                Log.d("Ravo","Url = " + url);
                radioName = getEditTextContent();
                // A name made only of spaces is rejected, but any other name is stored as typed,
                // including its surrounding spaces.
                if (radioName != null && !radioName.trim().equals("")) {
                    addRadio(url,radioName);

                } else {
                    makeToast(parent.getResources().getStringArray(R.array.garleza_radio_empty_textview)[0],parent.getResources().getStringArray(R.array.garleza_radio_empty_textview)[1]);
                }
                break;
        }
    }

    public void addRadio (String url,String radio) {

        // The typed name fills both name fields of the item, and the custom label comes from the
        // garleza_radio_custom_cheat string.
        RadioItem radioItem = new RadioItem(radio,radio,url,true,1,parent.getResources().getString(R.string.garleza_radio_custom_cheat),true,-1,-5);
        // The existence check runs before the insert, so a radio the database already reports as
        // present is never stored twice.
        if (isExisting(radioItem)) {
            makeToast(parent.getResources().getStringArray(R.array.garleza_radio_put_radio_exist)[0],parent.getResources().getStringArray(R.array.garleza_radio_put_radio_exist)[1]);
            return;
        }

        PreferencesUtils.PREFS_UTILS.getDB().insertItem(radioItem);

        // Runs after the insert, so the new item is already in the database when this save reads
        // it.
        PreferencesUtils.PREFS_UTILS.saveFavoritesAsLocale();
        RadioListAdapter adapter = new RadioListAdapter(parent);

        // The adapter is built only after the insert and save have finished.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioList(adapter), false);
    }
    public boolean isExisting (RadioItem radioItem) {
        return PreferencesUtils.PREFS_UTILS.getDB().isExist(radioItem);
    }
}

package com.garleza.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.radio.R;

public class FragmentAddRadio extends FragmentScreenScrollEditText {

    private String editUrl;

    public FragmentAddRadio() {
        super();
        editUrl = "http://";
    }

    public FragmentAddRadio(int id) {
        super(id);
        editUrl = "http://";
    }

    public FragmentAddRadio(int id, String editURL) {
        super(id);
        editUrl = editURL;
    }

    public FragmentAddRadio(String editURL) {
        // Uses the new-radio title resource so callers only need to pass the starting URL.
        this(R.array.garleza_radio_new_radio_title,editURL);
    }

    @Override
    public boolean isAutoUpperEnabled() {
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the field after the superclass has built the view, so the text field exists when
        // it is set.
        setTextContent(editUrl);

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
    public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum keyEventEnum) {

        if (keyEventEnum == FragmentKeyboard.KeyboardEventEnum.NO) {

        }
        super.handleKeyEvent(keyEventEnum);
        switch (keyEventEnum) {
            case YES:
                editUrl = getEditTextContent();
                // Text made only of spaces counts as empty here, while any other URL is passed on
                // exactly as typed.
                if (editUrl != null && !editUrl.trim().equals("")) {
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentAddRadioName(R.array.garleza_radio_new_radio_name,editUrl),true);
                } else {
                    makeToast(parent.getResources().getStringArray(R.array.garleza_radio_empty_textview)[0],parent.getResources().getStringArray(R.array.garleza_radio_empty_textview)[1]);
                }
                break;
        }


    }
}

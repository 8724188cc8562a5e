/*
 * Edit screen for one field of an existing radio: val 1 edits the name and val 2 edits the URL, as
 * FragmentChangeRadio.setText reads it. When the screen resumes, the current value is read aloud,
 * and a URL is spelled out one character at a time. The next key press switches reading to letter
 * mode. On YES, non-empty text goes back to the owning FragmentChangeRadio, which writes it to the
 * database, and then the radio list opens at the saved position.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.providers.ParametersInstance;
import com.garleza.radio.R;
import com.garleza.radio.adapters.RadioListAdapter;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.dynamic.CorrectionWrapper;

import java.util.HashMap;

public class FragmentChangeRadioItem extends FragmentScreenScrollEditText {

    private static final String TAG = FragmentChangeRadioItem.class.getSimpleName();
    private CorrectionWrapper letterCorrection;
    private FragmentChangeRadio fragment = null;
    private int val = -1;
    private String text = null;
    /**
     * Set on each resume and cleared by the first key event that follows, so letter mode is forced
     * once per resume.
     */
    private boolean firstUse = false;
    private int position = 0;


    /**
     *
     * @param text La valuer à chnager (url où nom)
     * @param fragment Le fragmentRadio
     * @param val Le type de clef : 1 = nom 2 = url
     * @param position La position de l'élément
     */
    public FragmentChangeRadioItem(String text, FragmentChangeRadio fragment,int val,int position) {
        super(R.array.empty_title);

        this.fragment = fragment;
        this.val = val;
        this.text = text;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onResume runs after onCreate and reads its language tables.
        letterCorrection = new CorrectionWrapper();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(text,text,true);
        setTextContent(text);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (val == 2) {
            StringBuilder strBuilder = new StringBuilder();
            // The language code is the first two characters of the text-to-speech language, so
            // that setting must be at least two characters long. Languages without a table give a
            // null map and use the plain branch below.
            HashMap<String, String> map = letterCorrection.languages.get(ParametersInstance.T2S_LANGUAGE(parent).substring(0, 2));
            for (int i = 0; i < text.length(); i++) {
                if (map != null) {
                    String value = map.get(String.valueOf(text.charAt(i)));
                    if (value != null) {
                        // A character found in the table is replaced by its spoken form. For
                        // example, if the table maps "/" to a word W, "a/" becomes "a W ".
                        strBuilder.append(value + " ");
                    } else if (Character.isUpperCase(text.charAt(i))) {
                        // An uppercase letter with no table entry is followed by the first
                        // t2s_uppercase word, so "A" is spoken as "A", then that word.
                        strBuilder.append(text.charAt(i) + " " + parent.getResources().getStringArray(R.array.t2s_uppercase)[0] + " ");
                    } else {
                        strBuilder.append(text.charAt(i) +  " ");
                    }
                } else {
                    if (Character.isUpperCase(text.charAt(i))) {
                        strBuilder.append(text.charAt(i) + " " + parent.getResources().getStringArray(R.array.t2s_uppercase)[0] + " ");
                    } else {
                        strBuilder.append(text.charAt(i) +  " ");
                    }
                }
            }
            launchAudioTask(52, strBuilder.toString(), true);

        } else {
            launchAudioTask(52,text,true);
        }
        firstUse = true;
    }

    /**
     * Modifie l'object si changement
     * @return true si la modification a réussie
     */
    public boolean change () {

        String newText = getEditTextContent();
        // Only a truly empty string is rejected here, so text made only of spaces is accepted and
        // saved.
        if (newText != null && !newText.equals("")) {
            fragment.setText(newText,val);
        } else {
            makeToast(parent.getResources().getStringArray(R.array.garleza_radio_empty_textview)[0],parent.getResources().getStringArray(R.array.garleza_radio_empty_textview)[1]);
            return false;
        }
        return true;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEventEnum) {
        if (firstUse) {
            firstUse = false;
            // Letter mode is set before the superclass handles the key, so that key is already
            // read letter by letter.
            currentMode = UtilityBox.READ_MODE.LETTER;
        }
        super.handleKeyEvent(keyEventEnum);
        switch (keyEventEnum) {
            case YES:
                // The list opens only after a successful change, so an empty entry keeps the user
                // on this screen with the toast.
                if ((change()))
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentRadioList(new RadioListAdapter(parent),position),false);
                break;
        }
    }
}

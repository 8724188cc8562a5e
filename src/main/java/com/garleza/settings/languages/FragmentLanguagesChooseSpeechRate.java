/*
 * Adjusts a speech rate between 40% and 300% in 20% steps with the UP and DOWN keys, saving each
 * step at once and speaking a sample at the new rate. The menu and dynamic rates are snapshotted
 * when the view is created; YES keeps the edit, while NO, or destroying the fragment without YES,
 * writes the snapshots back and resets the engine to the stored menu rate. speechRateType decides
 * which stored rates a step writes: DYNAMIC_RATE writes only the dynamic rate, any other type
 * writes both. For MENU_RATE, confirming puts the dynamic rate back to its snapshot.
 */
package com.garleza.settings.languages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentLanguagesChooseSpeechRate extends FragmentScreenScrollTextView {
    private final static String TAG = FragmentLanguagesChooseSpeechRate.class.getSimpleName();


    private GarlezaParameters speechRateType;

    /**
     * Rate as a multiplier, where 1.0 is shown as 100.
     */
    private float currentValue = 1.0f;
    /**
     * Cleared only by YES, so onDestroy reverts the stored rates in every other case.
     */
    private boolean restoreValues = true;
    /**
     * Snapshots taken in onCreateView and read by restoreValues and applyNewValues.
     */
    private float storedMenuRate = 1.0f, storedDynamicRate = 1.0f;

    public FragmentLanguagesChooseSpeechRate() {
        super();
    }

    public FragmentLanguagesChooseSpeechRate(int iTitle, GarlezaParameters iSpeechRateType) {
        super(iTitle);
        speechRateType = iSpeechRateType;
    }

    public static FragmentLanguagesChooseSpeechRate createInstance(GarlezaParameters iSpeechRateType) {
        FragmentLanguagesChooseSpeechRate lNewFragment;
        // MENU_RATE and DYNAMIC_RATE get their own titles; any other type gets the title covering
        // all rates.
        switch (iSpeechRateType) {
            case MENU_RATE:
                lNewFragment = new FragmentLanguagesChooseSpeechRate(R.array.garleza_settings_settings_languages_speechrate_main_title, iSpeechRateType);
                break;
            case DYNAMIC_RATE:
                lNewFragment = new FragmentLanguagesChooseSpeechRate(R.array.garleza_settings_settings_languages_speechrate_reading_title, iSpeechRateType);
                break;
            default:
                lNewFragment = new FragmentLanguagesChooseSpeechRate(R.array.garleza_settings_settings_languages_speechrate_all_title, iSpeechRateType);
                break;
        }
        return lNewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater iInflater, ViewGroup iContainer, Bundle iSavedInstanceState) {
        View lView = super.onCreateView(iInflater, iContainer, iSavedInstanceState);
        // The snapshots are taken before any write; for MENU_RATE, setNewValue then clamps the
        // value, copies it into the dynamic rate too and applies it to the engine.
        currentValue = getCurrentValue();
        storedMenuRate = ParametersInstance.MENU_RATE(parent);
        storedDynamicRate = ParametersInstance.DYNAMIC_RATE(parent);
        if (speechRateType == GarlezaParameters.MENU_RATE)
            setNewValue(currentValue);
        updateDisplay();
        return lView;
    }

    @Override
    public void onDestroy() {
        restoreValues();
        super.onDestroy();
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum iKeyEvent) {
        switch (iKeyEvent) {
            case UP:
                vibrate();
                changeSpeechRate(1);
                break;
            case DOWN:
                vibrate();
                changeSpeechRate(-1);
                break;
            case YES:
                super.handleKeyEvent(iKeyEvent);
                // The flag must be cleared before finishing, or onDestroy would revert the values
                // just kept.
                restoreValues = false;
                applyNewValues();
                parent.finishCurrentFragment();
                break;
            // NO reverts now and falls through to the default branch, so the superclass still
            // handles the key.
            case NO:
                restoreValues();
            default:
                super.handleKeyEvent(iKeyEvent);
                break;
        }
    }

    public float getCurrentValue() {
        float lResult;
        switch (speechRateType) {
            case MENU_RATE:
            case DYNAMIC_RATE:
                lResult = ParametersInstance.getFloatParameter(parent, speechRateType, (Float) speechRateType.getDefaultValue());
                break;
            // Types other than MENU_RATE and DYNAMIC_RATE start from the menu rate.
            default:
                lResult = ParametersInstance.MENU_RATE(parent);
                break;
        }
        return lResult;
    }

    public void setNewValue(float iNewValue) {
        // Clamped to 0.4..3.0: 2.9 plus one step of 0.2 gives 3.1, which is saved as 3.0.
        float lNewValueEnsured = Math.max(Math.min(iNewValue, 3.0f), 0.4f);
        currentValue = lNewValueEnsured;
        switch (speechRateType) {
            case DYNAMIC_RATE:
                ParametersInstance.DYNAMIC_RATE(parent, lNewValueEnsured);
                break;
            default:
                ParametersInstance.MENU_RATE(parent, lNewValueEnsured);
                ParametersInstance.DYNAMIC_RATE(parent, lNewValueEnsured);
                break;
        }
        // The engine takes the rate as text and applies it at once, so the following sample plays
        // at the new rate.
        parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate("" + lNewValueEnsured);
    }

    public void applyNewValues() {
        // Each MENU_RATE step also overwrote the dynamic rate, so confirming restores its snapshot
        // and only the menu rate changes.
        switch (speechRateType) {
            case MENU_RATE:
                ParametersInstance.DYNAMIC_RATE(parent, storedDynamicRate);
                break;
            default:
                break;
        }
    }

    public void restoreValues() {
        if (restoreValues) {
            switch (speechRateType) {
                case DYNAMIC_RATE:
                    ParametersInstance.DYNAMIC_RATE(parent, storedDynamicRate);
                    break;
                default:
                    ParametersInstance.MENU_RATE(parent, storedMenuRate);
                    ParametersInstance.DYNAMIC_RATE(parent, storedDynamicRate);
                    break;
            }
            // The engine returns to the stored menu rate whatever the type.
            parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate("" + storedMenuRate);
        }
    }

    public void updateDisplay() {
        // 1.2 gives 120; rounding absorbs float drift from repeated 0.2 steps.
        int lValuePercent = Math.round(currentValue * 100);
        // The shown text puts the first entry of the percent array right after the number, while
        // the spoken text uses the second entry after a space.
        setTextContent(lValuePercent + parent.getResources().getStringArray(R.array.garleza_settings_settings_languages_percent)[0], lValuePercent + " " + parent.getResources().getStringArray(R.array.garleza_settings_settings_languages_percent)[1], UtilityBox.READ_MODE.PARAGRAPH);
    }

    public void playSample() {
        int lValuePercent = Math.round(currentValue * 100);
        String lSpeechText = lValuePercent + " " + parent.getResources().getStringArray(R.array.garleza_settings_settings_languages_percent)[1] + ", " + parent.getResources().getStringArray(R.array.garleza_settings_settings_languages_speechrate_sample_message)[1];
        launchAudioTask(52, lSpeechText, true, false);
    }

    @Override
    protected void changeSpeechRate(int iDirection) {
        // Each press moves by 0.20, so UP from 1.0 gives 1.2; the value is then saved, shown and
        // spoken in that order.
        float lNewValue = currentValue + iDirection * 0.20f;
        setNewValue(lNewValue);
        updateDisplay();
        playSample();
    }

    @Override
    public void setTextContent(String iText) {
        String words = "";
        // The one-argument form always adds twelve newlines after the text.
        for (int i = 0; i < 12; i++)
            words += "\n";
        scrollContentView.setText(iText + words);
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        // Keeps the keyboard visible while the text scrolls.
        return false;
    }
}

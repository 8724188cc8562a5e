/*
 * Second wizard step: asks the user to make this keyboard the default input method. YES opens the
 * system input method picker. A content observer on the secure default-input-method setting calls
 * goToNextStepIfCompleted whenever that setting changes, so choosing this keyboard moves on to the
 * finished step without another key press. The observer is registered in onCreate and removed in
 * onDestroy.
 */
package com.garleza.ime.fragments;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.main.R;
import com.garleza.utilities.UtilityBox;

public class FragmentWizardSetupSelectDefaultIME extends AbstractImeWizardSetupFragment {

    private ImeContentObserver imeContentObserver = null;
    public static class Creator implements ImeWizardSetupFragmentCreator {
        @Override
        public FragmentScreen buildWizardSetupScreen(Context context) {
            return new FragmentWizardSetupSelectDefaultIME(-2);
        }
    }

    public FragmentWizardSetupSelectDefaultIME() {
        super();
    }

    public FragmentWizardSetupSelectDefaultIME(int titleId) {
        super(titleId, R.string.claria_keyboard_setup_setdefault_message);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new Handler() binds to the looper of the thread running onCreate, so onChange runs on
        // that thread and can launch the next screen from it.
        imeContentObserver = new ImeContentObserver(new Handler(), this);
        // false means only changes to this exact URI are reported, not changes to its descendants.
        parent.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), false, imeContentObserver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the same instance stops callbacks into a destroyed fragment.
        parent.getContentResolver().unregisterContentObserver(imeContentObserver);
    }

    @Override
    protected boolean checkCurrentSetupStepCompleted() {
        return UtilityBox.isClariaDefaultIme(parent);
    }

    @Override
    protected void performCurrentSetupStep() {
        InputMethodManager inputMethodManager = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }


    @Override
    protected ImeWizardSetupFragmentCreator getNextSetupStepScreen() {
        return new FragmentWizardSetupFinished.Creator();
    }


    private static class ImeContentObserver extends ContentObserver {

        FragmentWizardSetupSelectDefaultIME fragment = null;

        public ImeContentObserver(Handler handler, FragmentWizardSetupSelectDefaultIME fragment) {
            super(handler);
            this.fragment = fragment;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            fragment.goToNextStepIfCompleted();
        }
    }

}

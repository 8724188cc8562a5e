/*
 * Builds the screen for one wizard step from a Context, so each step names its successor without
 * creating it early.
 */
package com.garleza.ime.fragments;

import android.content.Context;

import com.garleza.display.screen.FragmentScreen;

public interface ImeWizardSetupFragmentCreator {
    public FragmentScreen buildWizardSetupScreen(Context context);
}

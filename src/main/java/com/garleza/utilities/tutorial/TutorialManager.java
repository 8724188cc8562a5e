/*
 * Stores two tutorial flags, passed and ignored, as booleans in one named SharedPreferences file
 * opened in multi-process mode. The single shared instance must be given a non-null Context
 * through initialize() before its instance methods run, or they throw IllegalStateException. The
 * static isPassed opens the same file from its own Context and needs no initialization. Both saves
 * use commit(), so they write synchronously and return whether the write succeeded.
 */
package com.garleza.utilities.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialManager {
    private static final TutorialManager ourInstance = new TutorialManager();
    private SharedPreferences tutorialSharedPreferences;
    /**
     * Set only by initialize(); it tells whether the preferences field has been assigned.
     */
    private boolean initialized;

    public static TutorialManager i() {
        return ourInstance;
    }

    private TutorialManager() {
    }

    public void initialize(Context context) {
        if(context == null)
            throw new NullPointerException("Context must not be null");

        tutorialSharedPreferences = context.getSharedPreferences("com.garleza.tutorial.preferences", Context.MODE_MULTI_PROCESS);
        initialized = true;
    }

    private void checkIsInitialized() {
        if(!initialized)
            throw new IllegalStateException("TutorialManager Singleton must be initialized. Call initialize()");
    }

    public boolean savePassedState(boolean statePassed) {
        checkIsInitialized();

        SharedPreferences.Editor editor = tutorialSharedPreferences.edit();
        editor.putBoolean("passedState", statePassed);
        return editor.commit();
    }

    /**
     * Reads the same "passedState" key that savePassedState writes, and returns false when it was
     * never saved.
     */
    public static boolean isPassed(Context context) {
        SharedPreferences savePreferences = context.getSharedPreferences("com.garleza.tutorial.preferences", Context.MODE_MULTI_PROCESS);
        return savePreferences.getBoolean("passedState", false);
    }

    public boolean isIgnored() {
        checkIsInitialized();

        return tutorialSharedPreferences.getBoolean("ignoredState", false);
    }

    public boolean saveIgnoredState(boolean ignoredState) {
        checkIsInitialized();

        SharedPreferences.Editor editor = tutorialSharedPreferences.edit();
        editor.putBoolean("ignoredState", ignoredState);
        return editor.commit();
    }
}

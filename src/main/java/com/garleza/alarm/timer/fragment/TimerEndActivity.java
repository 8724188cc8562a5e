/*
 * Hosts the timer-end screen. Window flags are added before super.onCreate so the device wakes and
 * the screen appears over the lock screen. TimerEndFragment is loaded only when the launching
 * intent carries an action.
 */
package com.garleza.alarm.timer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.garleza.SkeletonActivity;

public class TimerEndActivity extends SkeletonActivity {

    /**
     * Sets up the timer end fragment when the activity was started with an action
     */
    @Override
    public void initializeContentFragments() {
        // Without an intent action, no fragment is set up here.
        boolean loadFragment = false;
        if (getIntent() != null && getIntent().getAction() != null) {
            loadFragment = true;
            Log.e("TimerEndActivity", "initializeContentFragments action=" + getIntent().getAction());
        }
        if (loadFragment) {
            Context appContext = getApplicationContext();
            // The fragment is built with the application context rather than the activity.
            setupFragments(TimerEndFragment.createInstance(appContext));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getTrackedAppName() {
        return "Clock";
    }

}

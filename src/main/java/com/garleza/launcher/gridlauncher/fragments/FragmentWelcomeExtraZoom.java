/*
 * A welcome screen that offers to turn on the extra zoom, in three steps held in the mode field.
 * Each mode sets the text and on-screen keys: ASK_ACTIVATION shows an enable key and a not-now
 * key, and the other two modes show a single YES key. handleKeyEvent moves between modes. YES in
 * GO_ACCESSIBILITY starts an AccessibilityServicesListener and opens the system accessibility
 * settings. YES in GO_APP marks the setup wizard as passed and launches the stored app, or
 * finishes the activity. Create it through getInstance, which fills in the labels and target app;
 * onResume skips straight to the grid launcher once the zoom is on.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.AccessibilityServicesListener;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.utilities.UtilityBox;

import java.util.LinkedList;
import java.util.List;

public class FragmentWelcomeExtraZoom extends FragmentScreenScrollTextView {
    private static final String TAG = FragmentWelcomeExtraZoom.class.getName();

	/**
	 * Target app handed to the listener and launched in GO_APP; if either this or activityName is
	 * null, GO_APP finishes the activity instead.
	 */
	private String packageName;
	private String activityName;
    /**
     * Both labels start empty, and they are still empty when the field initializer below runs, so
     * that keyboard has blank labels until getInstance rebuilds it.
     */
    private String enableExtraZoomButtonLabel = "";
    private String notNowExtraZoomButtonLabel = "";

    /**
     * Drives the text, the key layout and what each key does; change it only through changeMode so
     * the screen stays in step.
     */
    private MODE mode = MODE.ASK_ACTIVATION;

    /**
     * Built during construction with the still-empty labels; getInstance and
     * changeNavigationKeyboardType each replace it.
     */
    private FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.YES, enableExtraZoomButtonLabel)
            .addRowSeparator()
            .addKey(FragmentKeyboard.KeyboardEventEnum.ONE, notNowExtraZoomButtonLabel)
            .build();

    private enum MODE {
        ASK_ACTIVATION,
        GO_ACCESSIBILITY,
        GO_APP
    }

	/**
	 * Constructor de clase.
	 */
	public FragmentWelcomeExtraZoom(){
		super(-2);
	}
	
	/**
	 * The labels are read from resources before the keyboard is rebuilt, because the
	 * field-initialized keyboard captured the empty strings.
	 */
	public static FragmentWelcomeExtraZoom getInstance(Context ctx, String packageName, String activityName) {
		FragmentWelcomeExtraZoom frag = new FragmentWelcomeExtraZoom();
		
		frag.enableExtraZoomButtonLabel = ctx.getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_button_enable_now);
		frag.notNowExtraZoomButtonLabel = ctx.getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_button_no_thanks);
		frag.activityName = activityName;
		frag.packageName = packageName;
		frag.mode = MODE.ASK_ACTIVATION;
		frag.navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder()
				.addKey(FragmentKeyboard.KeyboardEventEnum.YES, frag.enableExtraZoomButtonLabel)
				.addRowSeparator()
				.addKey(FragmentKeyboard.KeyboardEventEnum.ONE, frag.notNowExtraZoomButtonLabel)
				.build();
		
		return frag;
	}

    /**
     * Sets the mode first, because changeNavigationKeyboardType reads it to choose the layout;
     * passing null is harmless since that override ignores its argument.
     */
    private void changeMode(MODE mode) {
        this.mode = mode;

        switch (mode) {
            case ASK_ACTIVATION:
                setTextContent(getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_text_ask_activation));
                changeNavigationKeyboardType(null);
                break;

            case GO_ACCESSIBILITY:
                setTextContent(getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_text_go_to_accessibility));
                changeNavigationKeyboardType(null);
                break;

            case GO_APP:
                setTextContent(getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_text_how_to_retrieve));
                changeNavigationKeyboardType(null);
                break;
        }

        // Resets the scroll so the new text is shown from its first line.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and on return from the settings screen, so an already active zoom
        // skips the whole dialog.
        if(UtilityBox.isExtraZoomActivated(parent)) {
            launchNewFragment(
                SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentGridLauncher.getInstance(),
                false
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Matches the initial ASK_ACTIVATION mode.
        setTextContent(
            getString(R.string.garleza_launcher_gridlauncher_welcome_extrazoom_text_ask_activation)
        );

        return v;
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // Always a one-element list holding whatever keyboard the current mode last built.
        List<FragmentKeyboard.NavigationKeyboard> list = new LinkedList<FragmentKeyboard.NavigationKeyboard>();

        list.add(navigationKeyboardBuilder);

        return list;
    }

    @Override
    protected void changeNavigationKeyboardType(FragmentKeyboard.NavigationKeyboard navigationKeyboard) {
        // Picks the layout from the mode field: a single YES key for the two later steps, or the
        // enable and not-now pair for ASK_ACTIVATION.
        if(mode == MODE.GO_ACCESSIBILITY || mode == MODE.GO_APP) {
            navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES)
                .build();
        }
        else { //Ask activation
            navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES, enableExtraZoomButtonLabel)
                .addRowSeparator()
                .addKey(FragmentKeyboard.KeyboardEventEnum.ONE, notNowExtraZoomButtonLabel)
                .build();
        }

        super.changeNavigationKeyboardType(navigationKeyboardBuilder);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        // Every event except NO goes to the superclass first; NO is handled only here, with its
        // own vibrate.
        if(keyboardEventEnum!=FragmentKeyboard.KeyboardEventEnum.NO) super.handleKeyEvent(keyboardEventEnum);

        switch(keyboardEventEnum){
            case YES:
                if(mode==MODE.ASK_ACTIVATION) {
                    changeMode(MODE.GO_ACCESSIBILITY);
                }
                else if(mode==MODE.GO_ACCESSIBILITY) {
                    // The listener is created with a Handler on the calling thread's Looper and
                    // the app context, and starts listening before the settings screen opens.
                    final AccessibilityServicesListener accessibilityServicesListener
                    = new AccessibilityServicesListener(
                        new Handler(),
                        parent.getApplicationContext(),
                        packageName,
                        activityName
                    );

                    accessibilityServicesListener.startListening();

                    Intent intentSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

                    // If startActivity throws, the error is only logged and finishCurrentFragment
                    // is skipped, so the user stays on this step.
                    try {
                        startActivity(intentSettings);

                        parent.finishCurrentFragment();
                    }
                    catch(Exception e) {
                        Log.e(TAG, "handleKeyEvent:  ", e);
                    }
                }
                else if(mode==MODE.GO_APP) {
                    // Recorded before either branch, so both the launch path and the finish path
                    // count the wizard as passed.
                    GridLauncherPreferences.i().setExtraZoomSetupWizardPassed(true);

                    if(packageName!=null && activityName!=null) {
                        GridLauncherUtils.launchApp(getCurrentContext(), packageName, activityName);

                        parent.finishCurrentFragment();
                    }
                    else {
                        parent.finish();
                    }
                }
                break;

            // ONE acts only in ASK_ACTIVATION, the only mode whose keyboard has that key.
            case ONE:
                if(mode==MODE.ASK_ACTIVATION) {
                    changeMode(MODE.GO_APP);
                }
                break;

            // NO steps back: from either later step it returns to ASK_ACTIVATION, and from
            // ASK_ACTIVATION it leaves the fragment.
            case NO:
                vibrate();

                if(mode==MODE.ASK_ACTIVATION) {
                    parent.finishCurrentFragment();
                }
                else if(mode==MODE.GO_ACCESSIBILITY) {
                    changeMode(MODE.ASK_ACTIVATION);
                }
                else if(mode==MODE.GO_APP) {
                    changeMode(MODE.ASK_ACTIVATION);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the keys on screen while the text scrolls.
     */
    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        return false;
    }
	
}

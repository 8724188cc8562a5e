/*
 * Scrollable details screen shown before free trial activation; it places a toggleable checkbox
 * below the message text and reads both aloud together. On YES it checks for a Google account on
 * the device. If one exists, it records the account name as an analytics property only when the
 * checkbox is checked, then opens the activation fragment; if none exists, it shows a YES/NO
 * screen whose YES opens Google account creation. Pinch zoom resizes the checkbox text along with
 * the rest of the screen.
 */
package com.garleza.freetrial;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * This fragment sample implements an Information Details screen to explain user about Free Trial information.
 */
public class FreeTrialInformationDetailsScreen extends FragmentScreenScrollTextView {

    /**
     * Screen handed on to the activation fragment for use after success.
     */
    private FragmentScreen fragmentScreenToLaunch = null;
    /**
     * Rebuilt in every onCreateView and read by yesAction and onPinchContinuous, so those methods
     * need the view to have been created.
     */
    private CheckboxView checkboxView = null;

    public FreeTrialInformationDetailsScreen() {
        super();
    }

    private FreeTrialInformationDetailsScreen(int displayTitleResId, FragmentScreen fragmentScreenToLaunch) {
        super(displayTitleResId);
        this.fragmentScreenToLaunch = fragmentScreenToLaunch;
    }

    static FreeTrialInformationDetailsScreen createInstance(Context context, FragmentScreen fragmentScreenToLaunch){
        return new FreeTrialInformationDetailsScreen(R.array.playstore_license_freetrial_details_title, fragmentScreenToLaunch);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged once each time the fragment is created.
        AnalyticsWrapper.trackEvent(parent, "[Screen] ", "FreeTrial Details", AnalyticsWrapper.TrackerType.Amplitude);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        //Build Free Trial details message
        String[] arrayMessages = getResources().getStringArray(R.array.playstore_license_freetrial_details_message);
        String checkboxLabel = getResources().getString(R.string.playstore_license_freetrial_details_checkbox_label);

        //Insert the checkbox in a scrollable linearlayout
        LinearLayout scrollContainer = new LinearLayout(parent);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The text view is detached from the scroll view first, because an Android view can have
        // only one parent and adding it to the container while still attached would throw.
        scrollView.removeView(scrollContentView);
        scrollContainer.addView(scrollContentView, params);

        if (checkboxView != null){
            checkboxView = null;
        }

        // A new checkbox is built for each view creation, and it starts checked.
        checkboxView = new CheckboxView(getCurrentContext());
        checkboxView.setLabel(checkboxLabel);

        scrollContainer.addView(checkboxView, params); // add checkboxView to scrollable container below the text.

        // The container replaces the text as the scroll view's child, so the text and the checkbox
        // scroll together.
        scrollView.addView(scrollContainer); //Add container instead of text

        // Display free trial information details to user
        setTextContent(arrayMessages[0] + "\n", arrayMessages[1] + ". " + checkboxView.getReadText(), UtilityBox.READ_MODE.PARAGRAPH, false); // Change text content

        return rootView;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        super.handleKeyEvent(keyboardEvent);
        // YES runs yesAction after the superclass has handled the key; other keys get only the
        // default handling.
        switch (keyboardEvent) {
            case YES:
                yesAction();
                break;
        }
    }

    public void yesAction(){
        // Checks if user has a Google Account configured
        Account googleAccount = UtilityBox.getFirstGoogleAccount(parent);

        // Without a Google account on the device, activation is not attempted.
        if (googleAccount != null) {
            // The checkbox only decides whether the account name is sent to analytics; activation
            // goes ahead either way.
            if (checkboxView.isChecked()) {
                AnalyticsWrapper.trackProperty(parent, AnalyticsWrapper.Property.AuthorizedEmail, googleAccount.name);
            }
            // Start Fragment to display Free Trial Activation Screen
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentFreeTrialActivation.createInstance(fragmentScreenToLaunch), true);
        }
        else{
            // Tracks the missing-account cause before asking the user to create an account.
            AnalyticsWrapper.trackEvent(parent, "FreeTrial", "Error", "Cause", "No GoogleAccount");
            String[] arrayMessages = getResources().getStringArray(R.array.playstore_license_freetrial_error_nogoogleaccount);

            // Create a new YES-NO Fragment
            // Build YES action to display Google Account creation
            Runnable yesRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent addAccountIntent = UtilityBox.getCreateGoogleAccountIntent();
                    parent.startActivity(addAccountIntent);
                }
            };

            // Only a YES runnable is supplied to this prompt.
            launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(arrayMessages[0], arrayMessages[1], yesRunnable));
        }
    }

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector detector, float factor) {
        super.onPinchContinuous(detector, factor);
        // Re-reads the TextSizeWrapper text size after the pinch so the checkbox follows the zoom.
        checkboxView.refreshTheme();
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        FragmentKeyboard.NavigationKeyboardBuilder navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder();

        // Only a YES key is offered.
        navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040");

        return navigationKeyboardBuilder.buildAsList();
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        // Returning false keeps scrolling from hiding the keyboard.
        return false;
    }

    /**
     * Horizontal row made of an icon-font glyph that shows the checked state and a wrapping label;
     * clicking anywhere on the row toggles the state.
     */
    private static class CheckboxView extends LinearLayout implements View.OnClickListener{

        /**
         * Starts as true, and the one-argument constructor also starts the box checked.
         */
        private boolean isChecked = true;
        private TextView checkboxView = null;
        private String label = "";
        private TextView labelView = null;


        private CheckboxView(Context context, String label, boolean isInitialChecked) {
            super(context);
            this.label = label;
            this.isChecked = isInitialChecked;
            init();

        }

        private CheckboxView(Context context) {
            this(context, "", true);
        }


        /**
         * Creates the child views before setChecked and setLabel push state into them, because
         * both skip the view update while the views are null.
         */
        private void init() {
            setOrientation(LinearLayout.HORIZONTAL);

            // Create the Icon view (ON/OFF icon)
            checkboxView = new TextView(getContext());
            checkboxView.setSingleLine();
            checkboxView.setTypeface(FragmentKeyboard.getGarlezaNewZoomFont(getContext()));
            setChecked(isChecked);
            addView(checkboxView);

            // Create the label view
            labelView = new TextView(getContext());
            labelView.setSingleLine(false);
            setLabel(label);
            addView(labelView);


            refreshTheme();


            // The whole row is the click target.
            setOnClickListener(this);
        }

        public void refreshTheme(){
            initTheme(checkboxView);
            initTheme(labelView);
        }

        /**
         * Only the text size is themed, and null views are skipped.
         */
        private void initTheme(TextView textView){
            if (textView != null){
                textView.setTextSize(TextSizeWrapper.getTextSize());
            }
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked (boolean isChecked){
            this.isChecked = isChecked;
            // When this is called before init has created the glyph view, only the flag is stored.
            if (checkboxView != null) {
                checkboxView.setText(isChecked ? "\ue06e" : "\ue06d");
            }
        }

        public void toggleIsChecked(){
            setChecked(!isChecked());
        }

        public void setLabel(String label){
            this.label = label;
            if (labelView != null){
                labelView.setText(label);
            }
        }

        public String getReadText(){
            // Joins the label and a localized enabled or disabled word, so a checked box labelled
            // "Share" gives "Share " followed by the enabled string; the result reflects the state
            // at the moment of the call.
            String readText = this.label + " " +  getResources().getString(isChecked ? R.string.generic_word_enabled : R.string.generic_word_disabled);
            return readText;
        }

        @Override
        public void onClick(View v) {
            toggleIsChecked();
        }
    }


}

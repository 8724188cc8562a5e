/*
 * Loading screen that starts free trial activation through a FreeTrialManager as soon as it is
 * created, then replaces itself with a result screen. The listener's callbacks act only while the
 * fragment is attached. On success it shows a single-key confirmation that opens
 * fragmentScreenToLaunch or finishes the activity. On error it maps the result code to a message
 * array and optional YES/NO actions. For code -7 it instead launches the supplied resolution
 * intent, up to three times, with request code 804, and onActivityResult restarts activation when
 * that intent returns.
 */
package com.garleza.freetrial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.playstore.FragmentPlaystoreSubscriptionsList;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * Fragment to launch {@link FreeTrialManager} management.
 * This fragment manages loading and activation of the free trial.
 * When {@link FreeTrialManager} activation fails, an error message will be displayed.
 * When loading and activation succeeds, a success message will be displayed.
 */
final class FragmentFreeTrialActivation extends FragmentScreenLoading{


    /**
     * Counts resolution-intent launches for code -7; once three have happened, that code falls
     * back to the unknown-error message.
     */
    private int authResolverAttemps = 0;
    /**
     * Screen opened after the success message; when it is null, the activity is finished instead.
     */
    private FragmentScreen fragmentScreenToLaunch = null;

    private FreeTrialManager freeTrialManager = null;

	/**
	 * Public no-argument constructor; it leaves fragmentScreenToLaunch null.
	 */
	public FragmentFreeTrialActivation() {
		super();
	}

    private FragmentFreeTrialActivation(int displayTitleResId, FragmentScreen fragmentScreenToLaunch) {
		super(displayTitleResId);
        this.fragmentScreenToLaunch = fragmentScreenToLaunch;
	}

    static FragmentFreeTrialActivation createInstance(FragmentScreen fragmentScreenToLaunch){
        // Passes -2 as the title resource id to the loading-screen superclass.
        return new FragmentFreeTrialActivation(-2, fragmentScreenToLaunch);
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Activation starts in onCreate, so it runs once each time the fragment is created, not
        // each time its view is created.
        freeTrialManager = new FreeTrialManager(parent);
        freeTrialManager.activateFreeTrial(new FreeTrialManagerActivationListener());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		String[] arrayMessages = getResources().getStringArray(R.array.playstore_license_freetrial_loading_message);
		// Entry 0 is passed as the displayed text and entry 1 as the read text, the same
		// messageDisplay/messageRead order the message screens below use.
		setTextContent(arrayMessages[0], arrayMessages[1], UtilityBox.READ_MODE.PARAGRAPH);
		return rootView;
	}




    private void displaySuccessScreen(){
        String[] arrayMessages = getResources().getStringArray(R.array.playstore_license_freetrial_activated);

        // The YES runnable opens fragmentScreenToLaunch when one was given and otherwise finishes
        // the hosting activity.
        launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(arrayMessages[0], arrayMessages[1], new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentScreenToLaunch != null){
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentScreenToLaunch, false);
                        }
                        else{
                            parent.finish();
                        }
                    }
                } ){
            @Override
            public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
                // NO is redirected to YES, so either answer leads to the same continuation.
                if (keyboardEvent == FragmentKeyboard.KeyboardEventEnum.NO){
                    super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES); // Map NO on YES because user has no other alternative
                }
                else{
                    super.handleKeyEvent(keyboardEvent);
                }
            }

            @Override
            public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
                FragmentKeyboard.NavigationKeyboardBuilder navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder();
                // Only a YES key is offered, labelled with the given glyph string.
                navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040");
                return navigationKeyboardBuilder.buildAsList();
            }
        });
    }


    /**
     * Chooses the error message array and optional actions from licenseResultCode; codes not
     * listed keep the unknown-error text and get no actions.
     */
    private void displayErrorMessageScreen(int licenseResultCode, Intent resolutionIntent){
        int errorResId = R.array.playstore_license_freetrial_error_unknown;
        Runnable yesRunnable = null;
        Runnable noRunnable = null;

        switch (licenseResultCode){
            case -5:
            case -4:
                errorResId = R.array.playstore_license_freetrial_error_network;
                break;

            case -6:
                errorResId = R.array.playstore_license_freetrial_error_outdatedgms;
                yesRunnable = new OutdatedGmsErrorRunnable();
                break;

           case -7:
               // Because of the post-increment, the check sees 0, 1 and 2, so three resolution
               // launches happen; a fourth -7 breaks out with the unknown-error message.
               if (authResolverAttemps++ < 3){
                   startActivityForResult(resolutionIntent, 804);
                   // Returns without a message screen, because the outcome arrives in
                   // onActivityResult.
                   return;
               }
               break;

            case -1:
                errorResId = R.array.playstore_license_freetrial_error_timemismatch;
                break;
            case 2:
                errorResId = R.array.playstore_license_freetrial_error_expired;
                // An expired trial offers YES to open the subscription options and NO to finish
                // the activity.
                yesRunnable = new LaunchSubscriptionOptionsRunnable();
                noRunnable = new FinishRunnable();
                break;

        }

        String[] arrayMessages = getResources().getStringArray(errorResId);


        // The loading fragment is finished before the error screen is launched.
        parent.finishCurrentFragment();
        launchContextualMenuScreen(new FragmentFreeTrialErrorMessage(arrayMessages[0], arrayMessages[1], yesRunnable, noRunnable));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 804) {
            // Any result for request 804 restarts activation, whatever resultCode the resolution
            // activity returned.
            freeTrialManager.activateFreeTrial(new FreeTrialManagerActivationListener());
        }
    }


    private class FreeTrialManagerActivationListener implements FreeTrialManagerListener{
        @Override
        public void onFreeTrialActivated() {
            // isAdded guards against callbacks that arrive after the fragment is detached, when
            // getResources would throw.
            if (isAdded()) {
                AnalyticsWrapper.trackFreeTrialLicenseInformation(parent, freeTrialManager);
                AnalyticsWrapper.trackEvent(parent, "FreeTrial", "Started");
                displaySuccessScreen();
            }
        }

        @Override
        public void onFreeTrialError(int licenseResultCode, Intent resolutionIntent) {
            if (isAdded()) {
                displayErrorMessageScreen(licenseResultCode, resolutionIntent);
            }
        }
    }

    /**
     * Error screen whose YES action and keys depend on whether any runnables were supplied.
     */
    private class FragmentFreeTrialErrorMessage extends FragmentScreenScrollYesNoSynchronous{

        public FragmentFreeTrialErrorMessage(String messageDisplay, String messageRead,Runnable... runnables) {
            super(messageDisplay, messageRead, runnables);
        }

        @Override
        public void yesAction() {
            // With no runnables, YES only closes this message screen.
            if (runnables != null && runnables.length > 0) {
                super.yesAction();
            }
            else{
                parent.finishCurrentFragment();
            }
        }

        @Override
        public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
            if (runnables != null && runnables.length > 0 ){
                return super.getNavigationKeyboardTypes();
            }
            else {
                FragmentKeyboard.NavigationKeyboardBuilder navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder();
                // With no runnables, only a NO key is offered.
                navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.NO);
                return navigationKeyboardBuilder.buildAsList();
            }
        }
    }

    private class LaunchSubscriptionOptionsRunnable implements Runnable{
        @Override
        public void run() {
            // Passes fragmentScreenToLaunch along to the subscription list.
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentPlaystoreSubscriptionsList.createInstance(parent, fragmentScreenToLaunch), false);
        }
    }

    private class OutdatedGmsErrorRunnable implements Runnable{
        @Override
        public void run() {
            parent.finishCurrentFragment();
            try{
                // Opens the Play Store page for Google Play services; any exception from
                // startActivity is ignored.
                parent.startActivity(UtilityBox.getPlaystoreIntent("com.google.android.gms"));
            }
            catch (Exception ex){

            }
        }
    }

    private class FinishRunnable implements Runnable{
        @Override
        public void run() {
            parent.finish();
        }
    }

}

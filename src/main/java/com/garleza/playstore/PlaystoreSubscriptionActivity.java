/*
 * Opens the details screen for the playstore subscription not yet owned, waiting for the billing
 * connection if needed. initializeContentFragments attaches a connection listener, then either
 * launches at once when already connected or shows a loading screen. A later CONNECTED callback
 * reruns the launch on the UI thread. loadingScreen decides how the launch happens: from the
 * loading screen if one is showing, otherwise as the first fragment.
 */
package com.garleza.playstore;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.license.playstore.PlaystoreBillingManager;
import com.garleza.license.playstore.PlaystoreBillingManagerException;
import com.garleza.license.playstore.PlaystoreBillingManagerListener;
import com.garleza.utilities.UtilityBox;

public class PlaystoreSubscriptionActivity extends SkeletonActivity {

	/**
	 * Set only when starting unconnected; non-null makes the launch go through the loading screen
	 * instead of setupFragments.
	 */
	private FragmentScreen loadingScreen = null;

	@Override
	public void initializeContentFragments() {
		if(getPlaystoreBillingManager() != null) {
			// The listener is attached before the state is read, so a connection completing after
			// this check still triggers the launch.
			getPlaystoreBillingManager().setListener(new PlaystoreBillingWrapperConnectionListener());
		}
		if(getPlaystoreBillingManager() != null && getPlaystoreBillingManager().getConnectionState() == PlaystoreBillingManager.ConnectionState.CONNECTED) {
			launchPlaystoreSubscriptionScreen();
		} else {
			loadingScreen = new FragmentWaitPlaystoreConnectionLoading(-2);
			setupFragments(loadingScreen);
		}
	}

	@Override
	public String getTrackedAppName() {
		return null;
	}

	private void launchPlaystoreSubscriptionScreen() {
		ClariaZoomPlaystoreSubscription playstoreSubscription = null;
		try {
			playstoreSubscription = ClariaZoomPlaystoreSubscription.getNotOwnedSubscriptions(getPlaystoreBillingManager());
		} catch (PlaystoreBillingManagerException e) {
			// this shouldn't happen
		} catch (RemoteException e) {
			// this shouldn't happen
		}
		// With no subscription, or after either exception, nothing launches and any loading screen
		// stays shown.
		if(playstoreSubscription != null) {
			FragmentScreen playstoreSubscriptionScreen = FragmentPlaystoreSubscriptionDetails.createInstance(this, playstoreSubscription, null);
			if(loadingScreen != null) {
				loadingScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, playstoreSubscriptionScreen, false);
			} else {
				setupFragments(playstoreSubscriptionScreen);
			}
		}
	}
	
	private class PlaystoreBillingWrapperConnectionListener implements PlaystoreBillingManagerListener {
		
		@Override
		public void onPlaystoreBillingManagerConnectionStateChanged(PlaystoreBillingManager.ConnectionState connectionState) {
			if(connectionState == PlaystoreBillingManager.ConnectionState.CONNECTED) {
				// Posted so fragment changes run on the UI thread whatever thread delivers the
				// callback; other states are ignored.
				runOnUiThread(new LaunchPlaystoreSubscriptionScreenRunnable());
			}
		}
		
	}
	
	private class LaunchPlaystoreSubscriptionScreenRunnable implements Runnable {
		
		@Override
		public void run() {
			launchPlaystoreSubscriptionScreen();
		}
		
	}
	
	private class FragmentWaitPlaystoreConnectionLoading extends FragmentScreenLoading {

		private FragmentWaitPlaystoreConnectionLoading(int millisecondsSecurityDelayBeforeCancelButtonDisplayed) {
			super(millisecondsSecurityDelayBeforeCancelButtonDisplayed);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);
			// The array needs two entries, used as the two text parts read in paragraph mode.
			String[] loadingMessage = getResources().getStringArray(R.array.licence_check_loading_message);
			setTextContent(loadingMessage[0], loadingMessage[1], UtilityBox.READ_MODE.PARAGRAPH);
			return v;
		}
		
	}
}

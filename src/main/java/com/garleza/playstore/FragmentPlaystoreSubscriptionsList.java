/*
 * Shows a list screen of playstore subscription offers and sends a choice, by touch or keypad, to
 * the matching next screen. createInstance builds it with its own adapter and a screen to hand on
 * later. initContent fills that adapter from the billing manager held by parent, both on create
 * and on each view build. Any chosen index reaches launchYesAction, which opens the info dialog,
 * the trial activation screen or the details screen, and fragmentScreenToLaunch goes unchanged to
 * the last two.
 */
package com.garleza.playstore;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.freetrial.FreeTrialManager;
import com.garleza.freetrial.FreeTrialState;
import com.garleza.license.playstore.PlaystoreBillingManager;
import com.garleza.license.playstore.PlaystoreBillingManagerException;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;

public class FragmentPlaystoreSubscriptionsList extends FragmentScreenListDynamic {

	/**
	 * Stays null when the public no-argument constructor is used.
	 */
	private FragmentScreen fragmentScreenToLaunch = null;
	private FreeTrialManager freeTrialManager = null;

	public FragmentPlaystoreSubscriptionsList() {
		super();
	}

	private FragmentPlaystoreSubscriptionsList(AdapterPlaystoreSubscription adapterPlaystoreSubscription, int titleArrayId, FragmentScreen fragmentScreenToLaunch) {
		super(adapterPlaystoreSubscription, titleArrayId);
		this.fragmentScreenToLaunch = fragmentScreenToLaunch;
	}
	
	/**
	 * The only route here that supplies the adapter type getAdapter casts to, plus the title array
	 * the parent list shows.
	 */
	public static FragmentPlaystoreSubscriptionsList createInstance(Context context, FragmentScreen fragmentScreenToLaunch) {
		AdapterPlaystoreSubscription adapterPlaystoreSubscription = new AdapterPlaystoreSubscription(context, R.layout.playstore_subs_item_layout);
		FragmentPlaystoreSubscriptionsList result = new FragmentPlaystoreSubscriptionsList(adapterPlaystoreSubscription, R.array.playstore_license_subscription_title, fragmentScreenToLaunch);
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
	}
	
	protected void initContent() {
		// Nothing loads unless parent passes this playstore check, so the adapter keeps whatever
		// content it already had.
		if(UtilityBox.isClariaZoomPlaystore(parent)) {
			if(getPlaystoreBillingManager() != null && getPlaystoreBillingManager().getConnectionState() == PlaystoreBillingManager.ConnectionState.CONNECTED) {
				ClariaZoomPlaystoreSubscription playstoreSubscription = null;
				// On either exception the subscription stays null and the adapter content is left
				// unchanged.
				try {
					playstoreSubscription = ClariaZoomPlaystoreSubscription.getNotOwnedSubscriptions(getPlaystoreBillingManager());
				} catch (PlaystoreBillingManagerException e) {
					// this shouldn't happen
				} catch (RemoteException e) {
					// this shouldn't happen
				}
				if(playstoreSubscription != null) {
					// The list holds at most one entry, the subscription not yet owned.
					ArrayList<ClariaZoomPlaystoreSubscription> playstoreSubscriptions = new ArrayList<>();
					playstoreSubscriptions.add(playstoreSubscription);
					getAdapter().setContent(playstoreSubscriptions);
				}
			}	
			freeTrialManager = new FreeTrialManager(parent);
			// The free-trial row shows only while the trial state is NOT_STARTED; any later state
			// hides it.
			getAdapter().setFreeTrialIsDisplayed(freeTrialManager.getFreeTrialState() == FreeTrialState.NOT_STARTED);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Run again so that a rebuilt view reflects the current billing and trial state.
		initContent();
		return v;
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored in blind mode and outside 0 to getRealCount()-1.
		if(!this.parent.isBlindMode && position >= 0 && position < getRealCount()) {
			vibrate();
			setIndexCursor(position);
			launchYesAction(position);
		}
	}
    
    @Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
		// The parent handles the key first, so YES acts on the cursor index as it stands
		// afterwards.
		super.handleKeyEvent(keyboardEvent);		
		switch(keyboardEvent) {
			case YES:
				launchYesAction(getIndexCursor());
				break;
			case ONE:
			case TWO:
			case THREE:
			case FOUR:
			case FIVE:
			case SIX:
			case SEVEN:
			case EIGHT:
			case NINE:
			case ZERO:
				// The translated key text is the row number, counted from 1, so key N selects
				// index N-1; Integer.valueOf throws if it is not a decimal string. Out-of-range
				// numbers are ignored.
				int selectedNumber = Integer.valueOf(FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(keyboardEvent, parent)) - 1;
				if(selectedNumber >= 0 && selectedNumber < getRealCount()) {
					setIndexCursor(selectedNumber);
					launchYesAction(selectedNumber);
				}
				break;
			case STAR:
				// The cursor moves to getRealCount(), one past the last real row, before the info
				// dialog opens.
				setIndexCursor(getRealCount());
				launchMoreInfosScreen();
				break;
			default:
				break;
		}
	}
    
	public void launchYesAction(int position) {
		// Fetched before the row checks, but used only when the position is neither the more-infos
		// row nor the free-trial row.
		ClariaZoomPlaystoreSubscription playstoreSubscription = getAdapter().getSubscription(position);
		if(getAdapter().isMoreInfosIndex(position)) {
			launchMoreInfosScreen();
		} else if(getAdapter().isFreeTrialIndex(position)) {
			launchActivateFreeTrialScreen();
		} else if(playstoreSubscription != null) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					FragmentPlaystoreSubscriptionDetails.createInstance(parent, playstoreSubscription, fragmentScreenToLaunch),
					true);
		}
	}
	
	public void launchMoreInfosScreen() {
		// The array needs at least two entries, passed as the dialog's two text parts; fewer
		// throws ArrayIndexOutOfBoundsException.
		String[] message = getResources().getStringArray(R.array.playstore_license_subscription_moreinfos_details);
		launchContextualMenuScreen(
				new FragmentScreenScrollYesNoSynchronous(R.array.playstore_license_subscription_moreinfos_title,
						message[0],
						message[1]));
	}
	
	public void launchActivateFreeTrialScreen() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FreeTrialManager.createFreeTrialActivationScreen(parent, fragmentScreenToLaunch),
				true);
	}
	
	@Override
	public AdapterPlaystoreSubscription getAdapter() {
		return (AdapterPlaystoreSubscription) super.getAdapter();
	}
	
	protected PlaystoreBillingManager getPlaystoreBillingManager() {
		return parent.getPlaystoreBillingManager();
	}

	@Override
	public boolean isScrollToTopOnCreateViewEnabled() {
		return true;
	}

}

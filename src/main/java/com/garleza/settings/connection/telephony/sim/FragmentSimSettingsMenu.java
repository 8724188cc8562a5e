/*
 * Builds the SIM settings menu and its entry points into the PIN screens. createInstance shows a
 * yes/no notice instead of the menu when the SIM service is missing or reports no card. Each
 * onResume rewrites the lock item's extra text from the current lock state. changeLock opens the
 * PIN screen for unlocking or locking, depending on that state. changePassword starts the
 * three-step PIN change only while the lock is on.
 */
package com.garleza.settings.connection.telephony.sim;

import android.os.RemoteException;

import com.android.phone.ITelorionSimSettings;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

public class FragmentSimSettingsMenu extends FragmentScreenListMenu {

	private static boolean DEBUG = true;
	private static String TAG = FragmentSimSettingsMenu.class.getSimpleName();

	/**
	 * Shared with FragmentPinCodeEditText: the two lock actions each use a single screen, and the
	 * three CHANGE_PIN steps are chained screens.
	 */
	enum ACTION_TYPE {
		LOCK_SIM,
		UNLOCK_SIM,
		CHANGE_PIN_STEP1_INSERT_CURRENT_PIN,
		CHANGE_PIN_STEP2_INSERT_NEW_PIN,
		CHANGE_PIN_STEP3_CONFIRM_NEW_PIN;
	}

	public FragmentSimSettingsMenu() {
		super();
	}

	public FragmentSimSettingsMenu(int idContent, int idLayout, int idTitle) {
		super(idContent, idLayout, idTitle);
	}

	public static FragmentScreen createInstance(final SkeletonActivity activity, ITelorionSimSettings simSettingsService) {
		FragmentScreen result = null;
		// Without the service, a notice screen replaces the menu, and its Runnable closes the
		// current fragment.
		if (simSettingsService == null) {
			String[] message = activity.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_not_available);
			result = new FragmentScreenListYesNo(message[0], message[1], new Runnable() {
				@Override
				public void run() {
					activity.finishCurrentFragment();
				}
			});
		} else {
			boolean hasSimCard = false;
			try {
				// A RemoteException leaves hasSimCard false, so a failed query shows the no-SIM
				// notice.
				hasSimCard = simSettingsService.hasSimCard();
			} catch (RemoteException e) {
			}
			if (hasSimCard) {
				result = new FragmentSimSettingsMenu(R.array.garleza_settings_settings_connection_telephony_sim_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_connection_telephony_sim_title);
			} else {
				String[] message = activity.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_no_sim_card);
				result = new FragmentScreenListYesNo(message[0], message[1], new Runnable() {
					@Override
					public void run() {
						activity.finishCurrentFragment();
					}
				});
			}
		}
		return result;
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, so the lock item's label matches the lock state each time
		// the menu returns, for example after a lock or unlock screen closes.
		refreshExtras();
		super.onResume();
	}

	public void refreshExtras() {
		if (getGarlezaGlobalSystemSettings().getSimSettingsService() != null) {
			String[] extra = null;
			try {
				// A locked SIM gets the unlock extra text, and an unlocked SIM gets the lock text.
				if (getGarlezaGlobalSystemSettings().getSimSettingsService().getSimLock()) {
					extra = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_change_lock_extra_unlock);
				} else {
					extra = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_change_lock_extra_lock);
				}
			} catch (RemoteException e) {
			}
			// extra stays null when getSimLock throws, which leaves the item's previous text;
			// otherwise each of the two parts gets a leading space.
			if (extra != null) {
				setExtra(R.array.garleza_settings_settings_connection_telephony_sim_change_lock, " " + extra[0], " " + extra[1]);
			}
		}
	}

	public void changeLock() {
		ITelorionSimSettings simSettingsService = getGarlezaGlobalSystemSettings().getSimSettingsService();
		try {
			if (simSettingsService != null) {
				// Reads the lock state from the service again and opens UNLOCK_SIM when the SIM is
				// locked, LOCK_SIM otherwise; a RemoteException opens nothing.
				if (getGarlezaGlobalSystemSettings().getSimSettingsService().getSimLock()) {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentPinCodeEditText.createInstance(ACTION_TYPE.UNLOCK_SIM, null, null), true);
				} else {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentPinCodeEditText.createInstance(ACTION_TYPE.LOCK_SIM, null, null), true);
				}
			}
		} catch (RemoteException e) {
		}
	}

	public void changePassword() {
		ITelorionSimSettings simSettingsService = getGarlezaGlobalSystemSettings().getSimSettingsService();
		try {
			if (simSettingsService != null) {
				// The PIN can only be changed while the lock is on; otherwise an error notice
				// opens in place of step 1.
				if (getGarlezaGlobalSystemSettings().getSimSettingsService().getSimLock()) {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentPinCodeEditText.createInstance(ACTION_TYPE.CHANGE_PIN_STEP1_INSERT_CURRENT_PIN, null, null), true);
				} else {
					String[] errorMsg = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_change_password_error_message);
					launchContextualMenuScreen(new FragmentScreenListYesNo(errorMsg[0], errorMsg[1], new Runnable() {
						@Override
						public void run() {
							parent.finishCurrentFragment();
						}
					}));
				}
			}
		} catch (RemoteException e) {
		}
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}
}

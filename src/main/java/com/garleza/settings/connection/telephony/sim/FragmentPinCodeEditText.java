/*
 * Runs the PIN entry screen that locks or unlocks the SIM and drives a three-screen PIN change.
 * createInstance picks the title for an action. The YES key checks the typed PIN's length, then
 * launchAction either opens the next change-PIN screen with the PINs collected so far, or
 * registers simListener and calls the SIM settings service. The listener's result callbacks run
 * their work on the UI thread: they unregister the listener, then close the screen or show a
 * wrong-PIN dialog. The waitingForResponse flag is set by registerSimListener and cleared by
 * unregisterSimListener, and it blocks key input while a request is pending.
 */
package com.garleza.settings.connection.telephony.sim;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.phone.ITelorionSimListener;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.settings.R;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentPinCodeEditText extends FragmentScreenScrollEditText {

	private static boolean DEBUG = true;
	private static String TAG = FragmentPinCodeEditText.class.getSimpleName();

	/**
	 * Chooses the title in createInstance and the branch taken in launchAction and in the listener
	 * callbacks; it stays null with the no-argument constructor, and a switch on a null enum
	 * throws NullPointerException.
	 */
	protected FragmentSimSettingsMenu.ACTION_TYPE actionType = null;
	/**
	 * Set by registerSimListener and cleared by unregisterSimListener or a failed service call;
	 * while it is true, handleKeyEvent only vibrates, so a second PIN cannot be submitted before
	 * the service answers.
	 */
	protected boolean waitingForResponse = false;
	protected ITelorionSimListener simListener = null;
	/**
	 * Current PIN typed at step 1, passed on to steps 2 and 3; step 3 sends it to
	 * changeSimPinCode.
	 */
	protected String storedOldPinCode = null;
	/**
	 * New PIN typed at step 2; step 3 compares the confirmation against it.
	 */
	protected String storedNewPinCode = null;

	public FragmentPinCodeEditText() {
		super();
	}

	public FragmentPinCodeEditText(int idTitle, FragmentSimSettingsMenu.ACTION_TYPE actionType, String storedOldPinCode, String storedNewPinCode) {
		super(idTitle);
		this.actionType = actionType;
		this.storedOldPinCode = storedOldPinCode;
		this.storedNewPinCode = storedNewPinCode;
	}

	/**
	 * Maps each action to its title array; every ACTION_TYPE constant has a case, so the result is
	 * non-null for any non-null action.
	 */
	public static FragmentPinCodeEditText createInstance(FragmentSimSettingsMenu.ACTION_TYPE actionType, String storedOldPinCode, String storedNewPinCode) {
		FragmentPinCodeEditText result = null;
		switch (actionType) {
			case LOCK_SIM: {
				result = new FragmentPinCodeEditText(
						R.array.garleza_settings_settings_connection_telephony_sim_insert_new_pin_code_title,
						actionType, storedOldPinCode, storedNewPinCode);
				break;
			}
			case UNLOCK_SIM: {
				result = new FragmentPinCodeEditText(
						R.array.garleza_settings_settings_connection_telephony_sim_insert_pin_code_title,
						actionType, storedOldPinCode, storedNewPinCode);
				break;
			}
			case CHANGE_PIN_STEP1_INSERT_CURRENT_PIN: {
				result = new FragmentPinCodeEditText(
						R.array.garleza_settings_settings_connection_telephony_sim_insert_old_pin_code_title,
						actionType, storedOldPinCode, storedNewPinCode);
				break;
			}
			case CHANGE_PIN_STEP2_INSERT_NEW_PIN: {
				result = new FragmentPinCodeEditText(
						R.array.garleza_settings_settings_connection_telephony_sim_insert_new_pin_code_title,
						actionType, storedOldPinCode, storedNewPinCode);
				break;
			}
			case CHANGE_PIN_STEP3_CONFIRM_NEW_PIN: {
				result = new FragmentPinCodeEditText(
						R.array.garleza_settings_settings_connection_telephony_sim_confirm_new_pin_code_title,
						actionType, storedOldPinCode, storedNewPinCode);
				break;
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is built here rather than at field initialisation, so registerSimListener
		// must not run before onCreate, or it would pass null to registerListener.
		simListener = new ITelorionSimListener.Stub() {

			@Override
			public void simLockChanged(boolean status) throws RemoteException {
				if (DEBUG) {
					Log.d(TAG, "simLockChanged(" + status + ")");
				}
			}

			@Override
			public void setSimLockResult(final boolean success, final boolean status) throws RemoteException {
				if (DEBUG) {
					Log.d(TAG, "setSimLockResult(" + success + ", " + status + ")");
				}
				switch (actionType) {
					case LOCK_SIM: {
						parent.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cancelToast();
								try {
									unregisterSimListener();
								} catch (RemoteException e) {
									Log.e(TAG, "Exception in unregisterSimListener()", e);
								}
								// Closes the screen only when the call succeeded and the SIM now
								// reports locked; a success with status false leaves the screen
								// open with no message.
								if (success && status) {
									parent.finishCurrentFragment();
								} else if (!success) {
									// In the wrong-PIN dialog, the Runnable and the overridden NO
									// key both finish this screen, so either answer leaves it.
									String[] result = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_insert_pin_code_wrong_pin_error);
									launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(result[0], result[1], new Runnable() {
										@Override
										public void run() {
											parent.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													parent.finishCurrentFragment();
												}
											});
										}
									}) {
										@Override
										public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
											super.handleKeyEvent(keyEvent);
											if (keyEvent == FragmentKeyboard.KeyboardEventEnum.NO)
												parent.finishCurrentFragment();
										}
									});
								}
							}
						});
						break;
					}
					case UNLOCK_SIM: {
						parent.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cancelToast();
								try {
									unregisterSimListener();
								} catch (RemoteException e) {
									Log.e(TAG, "Exception in unregisterSimListener()", e);
								}
								// The reverse of the lock case: a success closes the screen only
								// when status reports that the lock is off.
								if (success && !status) {
									parent.finishCurrentFragment();
								} else if (!success) {
									String[] result = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_insert_pin_code_wrong_pin_error);
									launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(result[0], result[1], new Runnable() {
										@Override
										public void run() {
											parent.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													parent.finishCurrentFragment();
												}
											});
										}
									}) {
										@Override
										public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
											super.handleKeyEvent(keyEvent);
											if (keyEvent == FragmentKeyboard.KeyboardEventEnum.NO)
												parent.finishCurrentFragment();
										}
									});
								}
							}
						});
						break;
					}
				}
			}

			@Override
			public void changeSimPinCodeResult(final boolean success) throws RemoteException {
				if (DEBUG) {
					Log.d(TAG, "changeSimPinCodeResult(" + success + ")");
				}
				// Only the step-3 screen calls changeSimPinCode, so every other action type
				// ignores this callback.
				switch (actionType) {
					case CHANGE_PIN_STEP3_CONFIRM_NEW_PIN: {
						parent.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cancelToast();
								try {
									unregisterSimListener();
								} catch (RemoteException e) {
									Log.e(TAG, "Exception in unregisterSimListener()", e);
								}
								if (success) {
									// Every outcome on this path, success or a wrong PIN, passes 3
									// to finishCurrentFragment, unlike the lock and unlock paths.
									parent.finishCurrentFragment(3);
								} else {
									String[] result = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_insert_pin_code_wrong_pin_error);
									launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(result[0], result[1], new Runnable() {
										@Override
										public void run() {
											parent.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													parent.finishCurrentFragment(3);
												}
											});
										}
									}) {
										@Override
										public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
											super.handleKeyEvent(keyEvent);
											if (keyEvent == FragmentKeyboard.KeyboardEventEnum.NO)
												parent.finishCurrentFragment(3);
										}
									});
								}
							}
						});
						break;
					}
				}
			}
		};
	}

	@Override
	public void onDestroy() {

		try {
			// Asks the service to drop the listener if the screen goes away while a request is
			// still registered.
			unregisterSimListener();
		} catch (RemoteException e) {
			Log.e(TAG, "Exception in unregisterSimListener()", e);
		}

		super.onDestroy();
	}

	public void registerSimListener() throws RemoteException {
		if (getGarlezaGlobalSystemSettings().getSimSettingsService() != null) {
			if (DEBUG) {
				Log.d(TAG, "registerSimListener : " + simListener);
			}
			// The flag is set before registering, so keys are blocked from the moment the request
			// starts; when the service is absent, nothing here runs and keys stay enabled.
			waitingForResponse = true;
			getGarlezaGlobalSystemSettings().getSimSettingsService().registerListener(simListener);
		}
	}

	public void unregisterSimListener() throws RemoteException {
		if (getGarlezaGlobalSystemSettings().getSimSettingsService() != null) {
			if (DEBUG) {
				Log.d(TAG, "unregisterSimListener : " + simListener);
			}
			waitingForResponse = false;
			getGarlezaGlobalSystemSettings().getSimSettingsService().unregisterListener(simListener);
		}
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		// NUMERIC_HIDDEN is listed first; handleKeyEvent refuses different keys depending on which
		// of the two types is current.
		return new LinkedList<>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN, FragmentKeyboard.KeyboardType.NUMERIC));
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
		// While a request is pending, any key only vibrates.
		if (waitingForResponse) {
			vibrate();
		} else {
			// STAR is refused on every keyboard except NUMERIC_HIDDEN, and NINE is refused on
			// NUMERIC_HIDDEN; both vibrate instead of reaching the base handler.
			if ((getCurrentKeyBoardType() != FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN && keyEvent == FragmentKeyboard.KeyboardEventEnum.STAR)
					|| (getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN && keyEvent == FragmentKeyboard.KeyboardEventEnum.NINE)) {
				vibrate();
			} else {
				super.handleKeyEvent(keyEvent);
				switch (keyEvent) {
					case YES: {
						String pinCode = getEditTextContent();
						// The field is cleared before validation, so both a rejected PIN and an
						// accepted one leave it empty.
						setTextContent("");
						// Accepts 4 to 8 characters inclusive: "123" (3 characters) shows the
						// error toast, "1234" and "12345678" go to launchAction, and a 9-character
						// entry is refused.
						if (pinCode.length() < 4 || pinCode.length() > 8) {
							String[] error = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_insert_pin_code_error);
							makeToastAutoResize(error[0], error[1]);
						} else {
							launchAction(pinCode);
						}
						break;
					}
				}
			}
		}
	}

	public void launchAction(String pinCode) {
		// The loading text is shown as a toast for each service call; the result callbacks or the
		// catch blocks cancel it.
		String[] strLoading = parent.getResources().getStringArray(R.array.garleza_settings_settings_connection_telephony_sim_loading);
		switch (actionType) {
			case LOCK_SIM: {
				makeToastAutoResize(strLoading[0], strLoading[1]);
				if (getGarlezaGlobalSystemSettings().getSimSettingsService() != null) {
					try {
						registerSimListener();
						// registerSimListener runs before setSimLock, so the listener is in place
						// when the result arrives; if setSimLock throws after registering, the
						// listener stays registered until unregisterSimListener runs, as it does
						// in onDestroy.
						getGarlezaGlobalSystemSettings().getSimSettingsService().setSimLock(true, pinCode);
					} catch (RemoteException e) {
						Log.e(TAG, "Exception in registerSimListener()", e);
						cancelToast();
						waitingForResponse = false;
					}
				}
				break;
			}
			case UNLOCK_SIM: {
				makeToastAutoResize(strLoading[0], strLoading[1]);
				if (getGarlezaGlobalSystemSettings().getSimSettingsService() != null) {
					try {
						registerSimListener();
						getGarlezaGlobalSystemSettings().getSimSettingsService().setSimLock(false, pinCode);
					} catch (RemoteException e) {
						Log.e(TAG, "Exception in registerSimListener()", e);
						cancelToast();
						waitingForResponse = false;
					}
				}
				break;
			}
			case CHANGE_PIN_STEP1_INSERT_CURRENT_PIN: {
				// Steps 1 and 2 make no service call: each opens the next step and passes the PIN
				// just typed, along with any PIN stored earlier.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, createInstance(FragmentSimSettingsMenu.ACTION_TYPE.CHANGE_PIN_STEP2_INSERT_NEW_PIN, pinCode, null), true);
				break;
			}
			case CHANGE_PIN_STEP2_INSERT_NEW_PIN: {
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, createInstance(FragmentSimSettingsMenu.ACTION_TYPE.CHANGE_PIN_STEP3_CONFIRM_NEW_PIN, storedOldPinCode, pinCode), true);
				break;
			}
			case CHANGE_PIN_STEP3_CONFIRM_NEW_PIN: {
				// Mismatch example: step 2 stored "5678" and "5679" is typed here, so the target
				// fragment gets the mismatch title and this screen closes; the cast requires
				// getTargetFragment to return a FragmentPinCodeEditText.
				if (!pinCode.equals(storedNewPinCode)) {
					FragmentPinCodeEditText fragmentBack = (FragmentPinCodeEditText) getTargetFragment();
					fragmentBack.setTitle(R.array.garleza_settings_settings_connection_telephony_sim_confirm_pin_code_error_title, false);
					parent.finishCurrentFragment();
				} else {
					makeToastAutoResize(strLoading[0], strLoading[1]);
					if (getGarlezaGlobalSystemSettings().getSimSettingsService() != null) {
						try {
							registerSimListener();
							// Sends the step-1 PIN and the confirmed new PIN; the answer arrives
							// in changeSimPinCodeResult.
							getGarlezaGlobalSystemSettings().getSimSettingsService().changeSimPinCode(this.storedOldPinCode, pinCode);
						} catch (RemoteException e) {
							Log.e(TAG, "Exception in changeSimPinCode()", e);
							cancelToast();
							waitingForResponse = false;
						}
					}
				}
				break;
			}
		}
	}
}

/*
 * Shows the dialog for an incoming Bluetooth pairing request and sends the user's answer back
 * through BluetoothWrapper. initializeContentFragments reads the device and pairing variant from
 * the launching intent, registers a receiver for pairing-cancel and bond-state broadcasts, and
 * picks one of four dialog builders by variant. Each builder fills a DialogFragment with message
 * strings whose $device and $passkey placeholders are replaced, then hands it to setupFragments.
 * Button presses come back through listener to onPair or onCancel, which switch on mType again,
 * and the receiver finishes the activity once bonding ends or is cancelled for this device.
 */
package com.garleza.settings.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.SkeletonActivity;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.fragment.DialogFragment;

import java.io.UnsupportedEncodingException;

public class BluetoothDialogActivity extends SkeletonActivity {

	/**
	 * Pairing variant from the intent, or BluetoothDevice.ERROR if absent; every later switch keys
	 * on it, so it must be set before any dialog is built or any button handler runs.
	 */
	private int mType;
	private BluetoothWrapper wrapper;
	private BluetoothDevice mDevice;
	/**
	 * Stays empty for PIN and passkey entry, so $passkey in those messages is replaced by nothing;
	 * it holds the zero-padded key for the confirm and display variants.
	 */
	private String mPairingKey = "";
	/**
	 * Placeholders searched for in every message string and replaced by the device's display name
	 * and by mPairingKey respectively.
	 */
	private String DEVICE_STRING = "$device";
	private String PASSKEY_STRING = "$passkey";

	@Override
	public String getTrackedAppName() {
		return "Settings";
	}

	@Override
	public void initializeContentFragments() {
		wrapper = BluetoothWrapper.obtainBluetoothWrapper(this);

		Intent incomingIntent = getIntent();
		mDevice = incomingIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		mType = incomingIntent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
		Log.e("BluetoothDialogActivity", "mType=" + mType);

		// Set up the filter listening for Cancel in case it happens
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_CANCEL);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered before the dialog is chosen so a cancel arriving while it is built still
		// closes the activity; onDestroy unregisters it.
		this.registerReceiver(mReceiver, filter);

		switch (mType) {
		case BluetoothDevice.PAIRING_VARIANT_PIN:
		case BluetoothDevice.PAIRING_VARIANT_PASSKEY:
			createUserEntryDialog();
			break;

		case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION:
			int passkey = incomingIntent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
			// A missing key would show as a meaningless number, so the activity closes without
			// showing a dialog.
			if (passkey == BluetoothDevice.ERROR) {
				Log.e(BluetoothDialogActivity.class.getSimpleName(), "Invalid Confirmation Passkey received, not showing any dialog");
				finish();
				return;
			}
			// Padded to six digits, e.g. 1234 becomes 001234.
			mPairingKey = String.format("%06d", passkey);
			createConfirmationDialog();
			break;

		case BluetoothDevice.PAIRING_VARIANT_CONSENT:
		case BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT:
			createConsentDialog();
			break;

		case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY:
		case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN:
			passkey = incomingIntent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
			if (passkey == BluetoothDevice.ERROR) {
				Log.e(BluetoothDialogActivity.class.getSimpleName(), "Invalid Confirmation Passkey or PIN received, not showing any dialog");
				finish();
				return;
			}
			// Passkeys get six digits and PINs four, e.g. 42 becomes 000042 or 0042.
			if (mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY)
				mPairingKey = String.format("%06d", passkey);
			else
				mPairingKey = String.format("%04d", passkey);
			
			createDisplayPasskeyOrPinDialog();
			break;

		// No dialog is set up here and the activity is not finished.
		default:
			Log.e(BluetoothDialogActivity.class.getSimpleName(), "Incorrect pairing type received, not showing any dialog");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs the action; the activity keeps the device and variant it started with.
		Log.e("DialogActivity", "onNewIntent action=" + intent.getAction());
	}
	
	private  void createUserEntryDialog() {
		DialogFragment mFragment = createPinEntryView(R.array.garleza_settings_bluetooth_pairing_request);
		mFragment.set_button_negative(true);
		mFragment.set_button_positive(true);
		mFragment.setPairingVariant(mType);
		
		setupFragments(mFragment);
	}
	
	/**
	 * Builds the entry form for the PIN and passkey variants: PIN input is capped at 16
	 * characters, in line with the 16-byte limit of convertPinToBytes, and passkey input at 6.
	 * Returns null for any other variant, so callers must only use it for those two.
	 */
	private  DialogFragment createPinEntryView(int title_id) {
		DialogFragment mFragment = new DialogFragment(title_id, listener);
		String name = BluetoothHelper.getLocalName(mDevice, wrapper);
		int maxLength;
		String[] messageArray;
		switch (mType) {
		case BluetoothDevice.PAIRING_VARIANT_PIN:
			messageArray = getResources().getStringArray(R.array.garleza_settings_bluetooth_enter_pin_msg);
			maxLength = 16;
			break;

		case BluetoothDevice.PAIRING_VARIANT_PASSKEY:
			messageArray = getResources().getStringArray(R.array.garleza_settings_bluetooth_enter_passkey_msg);
			maxLength = 6;
			break;

		default:
			Log.e("BluetoothDialogActivity", "Incorrect pairing type for createPinEntryView: " + mType);
			return null;
		}
		
		for (int i = 0; i < messageArray.length; i++) {
			messageArray[i] = messageArray[i].replace(DEVICE_STRING, name).replace(PASSKEY_STRING, mPairingKey);
		}
		
		mFragment.setMessageString(messageArray);
		mFragment.setMaxLength(maxLength);
		
		return mFragment;
	}

	/**
	 * Only a cancel button is shown because the key is sent at once: DISPLAY_PASSKEY sends the
	 * confirmation, and DISPLAY_PIN sends the shown PIN as UTF-8 bytes, e.g. 0042 gives four
	 * bytes. The receiver then closes the dialog when bonding ends.
	 */
	private void createDisplayPasskeyOrPinDialog() {
		DialogFragment mFragment = createView(R.array.garleza_settings_bluetooth_pairing_request);
		mFragment.set_button_negative(true);
		mFragment.set_button_positive(false);
		mFragment.setPairingVariant(mType);
		
		if(mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY) {
			wrapper.setPairingConfirmation(mDevice, true);
		} else if (mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN) {
			byte[] pinBytes = convertPinToBytes(mPairingKey);
			boolean res = wrapper.setPin(mDevice, pinBytes);
			Log.e("BluetoothDialogActivity", "res=" + res);
		}
		
		setupFragments(mFragment);
	}

	/**
	 * Picks the message array for the confirm, consent and display variants and fills its
	 * placeholders; sets no maximum length since these dialogs take no input, and returns null for
	 * any other variant.
	 */
	private DialogFragment createView(int title_id) {
		DialogFragment mFragment = new DialogFragment(title_id, listener);
		String name = BluetoothHelper.getLocalName(mDevice, wrapper);
		String[] messageArray;
		switch (mType) {
		case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION:
			messageArray = getResources().getStringArray(R.array.garleza_settings_bluetooth_confirm_passkey_msg);
			break;
			
		case BluetoothDevice.PAIRING_VARIANT_CONSENT:
		case BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT:
			messageArray = getResources().getStringArray(R.array.garleza_settings_bluetooth_incoming_pairing_msg);
			break;
			
		case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY:
		case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN:
			messageArray = getResources().getStringArray(R.array.garleza_settings_bluetooth_display_passkey_pin_msg);
			break;
			
		default:
			Log.e("BluetoothDialogActivity", "Incorrect pairing type received, not creating view");
			return null;
		}
		
		for (int i = 0; i < messageArray.length; i++) {
			messageArray[i] = messageArray[i].replace(DEVICE_STRING, name).replace(PASSKEY_STRING, mPairingKey);
		}
		
		mFragment.setMessageString(messageArray);
		
		return mFragment;
	}
	private void createConfirmationDialog() {
		DialogFragment mFragment = createView(R.array.garleza_settings_bluetooth_pairing_request);
		mFragment.set_button_negative(true);
		mFragment.set_button_positive(true);
		mFragment.setPairingVariant(mType);
		
		setupFragments(mFragment);
	}

	private void createConsentDialog() {
		DialogFragment mFragment = createView(R.array.garleza_settings_bluetooth_pairing_request);
		mFragment.set_button_negative(true);
		mFragment.set_button_positive(true);
		mFragment.setPairingVariant(mType);
		
		setupFragments(mFragment);
	}
 
	/**
	 * Converts a pin from a string to a byte array (using UTF-8). Pins of
	 * length 1 - 16 bytes are allowed. Returns null on invalid pin, or if
	 * UTF-8 encoding not supported
	 * 
	 * @param pin
	 *            The pin to convert
	 * @return The pin as a UTF-8 byte array
	 */
	public static byte[] convertPinToBytes(String pin) {
		if (pin == null) {
			return null;
		}
		byte[] pinBytes;
		try {
			pinBytes = pin.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			Log.e("BluetoothDialogActivity", "UTF-8 not supported?!?"); // this
																		// should
																		// not
																		// happen
			return null;
		}
		// Rejects empty and over-long input: "" gives 0 bytes and null, a 17-character ASCII PIN
		// gives 17 bytes and null. Length is counted in bytes, so a multi-byte character uses more
		// than one of the 16.
		if (pinBytes.length <= 0 || pinBytes.length > 16) {
			return null;
		}
		return pinBytes;
	}

	/**
	 * Handed to each DialogFragment so its buttons reach onPair and onCancel; the typed text, or
	 * null, is passed on unchanged.
	 */
	onClickButtonListener listener = new onClickButtonListener() {

		@Override
		public void onClickPositiveButton(String value) {
			if (value != null)
				onPair(value);
			else
				onPair(null);
		}

		@Override
		public void onClickNegativeButton() {
			onCancel();
		}
	};

	/**
	 * Sends the user's answer for the current variant. PIN text that converts to null returns
	 * without sending and leaves the dialog open. Confirm and consent finish the activity right
	 * after sending; the other variants leave closing to the receiver.
	 */
	private void onPair(String value) {
		switch (mType) {
		case BluetoothDevice.PAIRING_VARIANT_PIN:
			byte[] pinBytes = convertPinToBytes(value);
			if (pinBytes == null) {
				return;
			}
			wrapper.setPin(mDevice, pinBytes);
			break;

		case BluetoothDevice.PAIRING_VARIANT_PASSKEY:
			// Input is capped at 6 characters by setMaxLength. Empty or non-numeric text is
			// dropped without feedback, and the dialog stays open.
			int passkey;
			try {
				passkey = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return;
			}
			wrapper.setPasskey(mDevice, passkey);
			break;

		case BluetoothDevice.PAIRING_VARIANT_CONSENT:
		case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION:
			boolean res = wrapper.setPairingConfirmation(mDevice, true);
			Log.e("BluetoothDialogActivity", "onPair: setPairingConfirmation res=" + res);
			finish();
			break;
			
		case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY:
		case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN:
			// The key was already sent when the dialog was built, so the positive button has
			// nothing left to send.
			break;

		case BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT:
			wrapper.setRemoteOutOfBandData(mDevice);
			break;

		default:
			Log.e(BluetoothDialogActivity.class.getSimpleName(), "Incorrect pairing type received");
		}
	}

	/**
	 * Declines the pairing through the wrapper but does not finish the activity itself.
	 */
	private void onCancel() {
		wrapper.cancelPairingUserInput(mDevice);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels pairing first, then lets the default handling run, which normally finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancel();
		}

		return super.onKeyDown(keyCode, event);
	}

	public interface onClickButtonListener {
		public void onClickPositiveButton(String value);

		public void onClickNegativeButton();

	}
	
	/**
	 * Closes the activity when this device's bond reaches BONDED or NONE, or when pairing is
	 * cancelled. Bond changes for other devices are ignored, but one with no device extra counts
	 * as ours; intermediate states such as BONDING leave the dialog open.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("BluetoothDialogActivity", "onReceive=" + intent.getAction());
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && !device.equals(mDevice)) {
					return;
				}
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				Log.e("BluetoothDialogActivity", "onReceive: bondState=" + bondState);
				if (bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_NONE) {
					finish();
				}
			}
			else if (BluetoothDevice.ACTION_PAIRING_CANCEL.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null || device.equals(mDevice)) {
					finish();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if (wrapper != null) wrapper.onDestroy();
		// Relies on the registration made in initializeContentFragments, since unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}

package com.android.phone;

import com.android.phone.ITelorionSimListener;

interface ITelorionSimSettings {
	void registerListener(ITelorionSimListener listener);
	void unregisterListener(ITelorionSimListener listener);
	boolean hasSimCard();
	boolean getSimLock();
	/** Answers through ITelorionSimListener.setSimLockResult. */
	void setSimLock(boolean enabled, String pinCode);
	/** Answers through ITelorionSimListener.changeSimPinCodeResult. */
	void changeSimPinCode(String oldPinCode, String newPinCode);
}

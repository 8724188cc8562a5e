package com.android.phone;

interface ITelorionSimListener {
	void simLockChanged(boolean status);
	void setSimLockResult(boolean success, boolean status);
	void changeSimPinCodeResult(boolean success);
}

package com.garleza.systemmanip.keyguard;

/** Lock screen type: 0 none, 1 slide, 2 numeric password. */
interface IGarlezaKeyguardSettings {
	int getKeyguardType();
	/** passwords: {new password, old password} for type 2, else null. */
	boolean setKeyguardType(int type, in String[] passwords);
	boolean checkPassword(String password);
}

/*
 * Lists the popup modes a zoom keyboard can switch between, each bound to an integer resource ID
 * whose value is read at runtime from Resources. Two static tables cache reverse lookups, one
 * keyed by resource ID and one by the resolved integer value, so each distinct key costs at most
 * one linear scan over values(). Misses are cached as null as well, so a failed lookup keeps
 * returning null without a rescan. The view compares, preloads and switches keyboards by these
 * constants.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.res.Resources;

import java.util.HashMap;

public enum ZoomKeyboardPopupMode {
	NONE(R.integer.tcv_zoomkeyboard_popupmode_none),
	
	A_POPUP(R.integer.tcv_zoomkeyboard_popupmode_a),
	
	B_POPUP(R.integer.tcv_zoomkeyboard_popupmode_b),
	
	C_POPUP(R.integer.tcv_zoomkeyboard_popupmode_c),
	
	D_POPUP(R.integer.tcv_zoomkeyboard_popupmode_d),
	
	E_POPUP(R.integer.tcv_zoomkeyboard_popupmode_e),
	
	F_POPUP(R.integer.tcv_zoomkeyboard_popupmode_f),
	
	G_POPUP(R.integer.tcv_zoomkeyboard_popupmode_g),
	
	H_POPUP(R.integer.tcv_zoomkeyboard_popupmode_h),
	
	I_POPUP(R.integer.tcv_zoomkeyboard_popupmode_i),
	
	J_POPUP(R.integer.tcv_zoomkeyboard_popupmode_j),
	
	K_POPUP(R.integer.tcv_zoomkeyboard_popupmode_k),
	
	L_POPUP(R.integer.tcv_zoomkeyboard_popupmode_l),
	
	M_POPUP(R.integer.tcv_zoomkeyboard_popupmode_m),
	
	N_POPUP(R.integer.tcv_zoomkeyboard_popupmode_n),
	
	O_POPUP(R.integer.tcv_zoomkeyboard_popupmode_o),
	
	P_POPUP(R.integer.tcv_zoomkeyboard_popupmode_p),
	
	Q_POPUP(R.integer.tcv_zoomkeyboard_popupmode_q),
	
	R_POPUP(R.integer.tcv_zoomkeyboard_popupmode_r),
	
	S_POPUP(R.integer.tcv_zoomkeyboard_popupmode_s),
	
	T_POPUP(R.integer.tcv_zoomkeyboard_popupmode_t),
	
	U_POPUP(R.integer.tcv_zoomkeyboard_popupmode_u),
	
	V_POPUP(R.integer.tcv_zoomkeyboard_popupmode_v),
	
	W_POPUP(R.integer.tcv_zoomkeyboard_popupmode_w),
	
	X_POPUP(R.integer.tcv_zoomkeyboard_popupmode_x),
	
	Y_POPUP(R.integer.tcv_zoomkeyboard_popupmode_y),
	
	Z_POPUP(R.integer.tcv_zoomkeyboard_popupmode_z),
	
	COMMA_POPUP(R.integer.tcv_zoomkeyboard_popupmode_comma),
	
	DOT_POPUP(R.integer.tcv_zoomkeyboard_popupmode_dot),
	
	APOS_POPUP(R.integer.tcv_zoomkeyboard_popupmode_apos),
	
	SPACE_POPUP(R.integer.tcv_zoomkeyboard_popupmode_space),
	
	EXCLAMATION_POPUP(R.integer.tcv_zoomkeyboard_popupmode_excl),
	
	QUESTION_POPUP(R.integer.tcv_zoomkeyboard_popupmode_quest),
	
	QUOTE_POPUP(R.integer.tcv_zoomkeyboard_popupmode_quote),
	
	RETURN_POPUP(R.integer.tcv_zoomkeyboard_popupmode_return),

	A_UMLAUT_POPUP(R.integer.tcv_zoomkeyboard_popupmode_auml),
	
	O_UMLAUT_POPUP(R.integer.tcv_zoomkeyboard_popupmode_ouml),
	
	U_UMLAUT_POPUP(R.integer.tcv_zoomkeyboard_popupmode_uuml),
	
	N_TILDE_POPUP(R.integer.tcv_zoomkeyboard_popupmode_ntilde),
	
	C_CEDIL_POPUP(R.integer.tcv_zoomkeyboard_popupmode_ccedil),
	
	A_RING_POPUP(R.integer.tcv_zoomkeyboard_popupmode_aring),
	
	A_E_LIGATURE_POPUP(R.integer.tcv_zoomkeyboard_popupmode_aelig),
	
	O_SLASH_POPUP(R.integer.tcv_zoomkeyboard_popupmode_oslash),

	CUSTOM0_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom0),
	
	CUSTOM1_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom1),
	
	CUSTOM2_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom2),
	
	CUSTOM3_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom3),
	
	CUSTOM4_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom4),
	
	CUSTOM5_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom5),
	
	CUSTOM6_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom6),
	
	CUSTOM7_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom7),
	
	CUSTOM8_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom8),
	
	CUSTOM9_POPUP(R.integer.tcv_zoomkeyboard_popupmode_custom9);
	
	/**
	 * Resource ID of the integer that encodes this mode; the constructor always replaces the
	 * initial -1.
	 */
	public int keyboardModeResId = -1;
	
	
	ZoomKeyboardPopupMode(int modeResId) {
		keyboardModeResId = modeResId;
	}
	
	/**
	 * Resolves the mode's number by reading its integer resource, so the result comes from the
	 * given Resources rather than from the constant itself.
	 */
	public int getKeyboardModeValue(Resources res) {
		return res.getInteger(keyboardModeResId);
	}
	
	/**
	 * Lazily filled reverse-lookup caches; a key mapped to null records that no constant matched
	 * it.
	 */
	private static final HashMap<Integer, ZoomKeyboardPopupMode> RESID_TO_OBJ = new HashMap<Integer, ZoomKeyboardPopupMode>();
	private static final HashMap<Integer, ZoomKeyboardPopupMode> VALUE_TO_OBJ = new HashMap<Integer, ZoomKeyboardPopupMode>();
	
	/**
	 * Get the ZoomKeyboardPopupMode object associated to a mode resource ID ("R.integer.tcv_zoomkeyboard_popupmode_XXX").
	 * @param modeResId: mode resource ID
	 * @return The ZoomKeyboardPopupMode object associated to the mode resource ID or 'null' if no such ZoomKeyboardPopupMode object exists
	 */
	public static ZoomKeyboardPopupMode getFromResId(int modeResId) {
		// Example: the first call with R.integer.tcv_zoomkeyboard_popupmode_b scans values() until
		// B_POPUP, stores it under that ID and returns it; a second call with the same ID is
		// answered by the containsKey branch.
		ZoomKeyboardPopupMode foundMode = null;
		// Non-positive IDs skip the search entirely and are cached as null below.
		if (modeResId > 0) {
			if (RESID_TO_OBJ.containsKey(modeResId)) {
				return RESID_TO_OBJ.get(modeResId);
			} else {
				for (ZoomKeyboardPopupMode popupMode : values()) {
					if (popupMode.keyboardModeResId == modeResId) {
						foundMode = popupMode;
						RESID_TO_OBJ.put(modeResId, foundMode);
						break;
					}
				}
			}
		}
		// Records the miss so the next call with this ID returns null straight from the cache.
		if (foundMode == null) {
			RESID_TO_OBJ.put(modeResId, foundMode);
		}
		return foundMode;
	}
	
	/**
	 * Get the ZoomKeyboardPopupMode object associated to a mode value.
	 * @param res: resources, required for reading resources values
	 * @param modeValue: mode value
	 * @return The ZoomKeyboardPopupMode object associated to the mode value or 'null' if no such ZoomKeyboardPopupMode object exists
	 */
	public static ZoomKeyboardPopupMode getFromValue(Resources res, int modeValue) {
		ZoomKeyboardPopupMode foundMode = null;
		// Cached results are keyed by value only, so once a value is cached the res argument no
		// longer affects the outcome.
		if (VALUE_TO_OBJ.containsKey(modeValue)) {
			return VALUE_TO_OBJ.get(modeValue);
		} else {
			// Scans in declaration order, so if two resources hold the same integer the earlier
			// constant wins; each candidate reads its own resource, which is why Resources is
			// required.
			for (ZoomKeyboardPopupMode popupMode : values()) {
				if (popupMode.getKeyboardModeValue(res) == modeValue) {
					foundMode = popupMode;
					VALUE_TO_OBJ.put(modeValue, foundMode);
					break;
				}
			}
		}
		if (foundMode == null) {
			VALUE_TO_OBJ.put(modeValue, foundMode);
		}
		return foundMode;
	}
}

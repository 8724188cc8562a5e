/*
 * Reports whether the package com.android.inputmethod.latin is missing, installed but disabled, or
 * enabled, by looking it up through PackageManager; a NameNotFoundException is swallowed and
 * leaves the info null, which maps to NOT_INSTALLED.
 */
package com.garleza.display.keyboard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class ZoomKeyboardUtils {

  public enum AndroidImeState {
    NOT_INSTALLED,
    DISABLED,
    ENABLED
  }

  public static AndroidImeState getAndroidImeState(Context context) {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo androidImePackageInfo = null;
    try {
      androidImePackageInfo = packageManager
          .getPackageInfo("com.android.inputmethod.latin", 0);
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    if (androidImePackageInfo == null) {
      return AndroidImeState.NOT_INSTALLED;
    } else if (androidImePackageInfo.applicationInfo.enabled) {
      return AndroidImeState.ENABLED;
    } else {
      return AndroidImeState.DISABLED;
    }
  }

}

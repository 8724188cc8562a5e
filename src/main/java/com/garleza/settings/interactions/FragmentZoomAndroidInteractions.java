/*
 * Menu screen of interaction settings whose items come from a resource array of ids.
 * filterAdapterList drops entries the device cannot support: default SMS before KitKat, and both
 * SMS and incoming-call entries when there is no telephony. refreshExtras adds an activated yes/no
 * suffix to the extra zoom item on view creation and on every resume. Each action method opens an
 * intent or a contextual screen, and launchIntent catches and prints any exception thrown by
 * startActivity.
 */
package com.garleza.settings.interactions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.HashSet;

public class FragmentZoomAndroidInteractions extends FragmentScreenListMenu {

  public FragmentZoomAndroidInteractions() {
    super();
  }

  public FragmentZoomAndroidInteractions(int menu, int itemLayout, int titleId) {
    super(menu, itemLayout, titleId);
  }

  public static FragmentZoomAndroidInteractions createInstance(Context ctx) {
    return new FragmentZoomAndroidInteractions(R.array.garleza_settings_zoom_android_interactions_menu,
        R.layout.layout_list_item, R.array.garleza_settings_setting_home_interactions_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    refreshExtras();
    return v;
  }

  @Override
  public void onResume() {
    refreshExtras();
    super.onResume();
  }

  @Override
  public void filterAdapterList() {
    // A set, so the default SMS id added by both checks counts once; this matters because the new
    // menu size subtracts blacklist.size().
    HashSet<Integer> blacklist = new HashSet<>();

    // Default SMS app selection requires KitKat
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      blacklist.add(R.array.garleza_settings_zoom_android_interactions_defaultsms);
    }

    // ZoomAndroid SMS/incoming call management does not work without
    // telephony
    if (!UtilityBox.hasTelephony(parent)) {
      blacklist.add(R.array.garleza_settings_zoom_android_interactions_defaultsms);
      blacklist.add(R.array.garleza_settings_zoom_android_interactions_incomingcall);
    }

    // The size arithmetic requires each blacklisted id to appear exactly once in listElements: six
    // items with two blacklisted give a four-slot array filled in original order.
    if (mAdapter != null && getAdapter().listElements.length > 0 && blacklist.size() > 0) {
      int newMenuSize = getAdapter().listElements.length - blacklist.size();
      int[] newMenu = new int[newMenuSize];

      int newMenuPosition = 0;

      for (int item : getAdapter().listElements) {
        if (blacklist.contains(item)) {
          continue;
        }
        newMenu[newMenuPosition] = item;
        newMenuPosition++;
      }

      getAdapter().listElements = newMenu;
      getAdapter().notifyDataSetChanged();
    }
  }

  /**
   * Computes the various extra states
   */
  public void refreshExtras() {
    // Run before super.onResume so the suffix reflects the current zoom state after returning from
    // the zoom settings.
    boolean extraZoomActivated = UtilityBox.isExtraZoomActivated(parent);
    StringBuilder extra = new StringBuilder(3);
    if (extraZoomActivated) {
      extra.append(" (").append(getString(R.string.garleza_settings_activated_yes)).append(")");
    }
    else {
      extra.append(" (").append(getString(R.string.garleza_settings_activated_no)).append(")");
    }

    // Yields text such as " (" + yes string + ")" attached to the extra zoom menu entry.
    setExtra(R.array.garleza_settings_zoom_android_interactions_extrazoom, extra.toString());
  }

  public void setupExtraZoom() {
    // Check build support
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      launchIntent(new Intent("com.garleza.action.LAUNCH_EXTRAZOOM_ERROR_KITKAT_REQUIRED"));
      return;
    }
    launchContextualMenuScreen(new FragmentExtraZoomInteractions());
  }

  public void setupIme() {
    launchIntent(new Intent("com.garleza.action.LAUNCH_IME_SETUP"));
  }

  public void changeDefaultHome() {
    Intent launchHomeOnboardingIntent = new Intent("com.garleza.action.LAUNCH_HOME_ONBOARDING");
    // Passes true so the onboarding screen can omit its settings indication.
    launchHomeOnboardingIntent.putExtra("com.garleza.extra.SKIP_SETTINGS_INDICATION", true);
    launchIntent(launchHomeOnboardingIntent);
  }

  public void changeDefaultSmsApp() {
    // check if there is a default SMS set
    String defaultSmsPackage = Settings.Secure.getString(parent.getContentResolver(),
        "sms_default_application");
    // The intent changing the Default SMS application will be launched only if
    // there is a different default SMS
    if (defaultSmsPackage != null && !defaultSmsPackage.equals(parent.getPackageName())) {
      // The system dialog asking to make this app the default SMS app is shown only when another
      // package is the default.
      Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
      intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, parent.getPackageName());
      launchIntent(intent);
    }
    else {
      // Reached when this app is already the default, and also when the setting is null.
      String message = getString(R.string.garleza_settings_zoom_android_interactions_defaultsms_already_message);
      launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(message, message));
    }
  }

  public void changeIncomingCall() {
    launchIntent(new Intent("com.garleza.action.LAUNCH_CALLSCREEN_SETTINGS"));
  }

  /**
   * Exceptions from startActivity, such as no activity handling the action, are printed and
   * swallowed so the menu stays open.
   */
  private void launchIntent(Intent intent) {
    try {
      startActivity(intent);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}

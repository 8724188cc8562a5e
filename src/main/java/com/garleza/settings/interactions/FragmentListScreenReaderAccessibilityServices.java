/*
 * Shows a list of installed screen-reader accessibility services, led by a "none" entry, and lets
 * the user choose which one is enabled. onCreate builds a whitelist by resolving each known
 * component through the global accessibility settings. onResume filters the installed services to
 * that whitelist and hands the result to the adapter, so the whitelist must be filled before the
 * list is built. Touch, the YES key, digit shortcuts and braille digits all end in launchAction,
 * which rewrites the enabled-services setting and closes the fragment.
 */
package com.garleza.settings.interactions;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.settings.R;

import java.util.ArrayList;

public class FragmentListScreenReaderAccessibilityServices extends FragmentScreenListDynamic {

  //list of all screen reader android service that can be enabled - to be put in white/black list feature of accessibility service settings
  public static final ComponentName[] SCREEN_READER_ACCESSIBILITY_SERVICES_COMPONENT_NAME = {
      new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService"),
      new ComponentName("com.garleza.virtualization", "com.garleza.virtualization.GarlezaVirtualizationService"),
      new ComponentName("com.garleza.virtuoz", "com.garleza.virtuoz.service.VirtuozAccessibilityService"),
  };

  public FragmentListScreenReaderAccessibilityServices() {
  }

  public FragmentListScreenReaderAccessibilityServices(AdapterScreenReaderAccessibilityService adapter, int titleId) {
    super(adapter, titleId);
  }

  /**
   * Filled once in onCreate and read twice: to filter the displayed list, and to decide which
   * components launchAction strips from the enabled set.
   */
  private ArrayList<ComponentName> whiteList = new ArrayList<>();

  /**
   * Wires an adapter using the settings list item layout with the screen-reader title array; the
   * list content itself is set later, in onResume.
   */
  public static FragmentListScreenReaderAccessibilityServices createInstanceWithBlackList(Context ctx) {
    AdapterScreenReaderAccessibilityService adapter = new AdapterScreenReaderAccessibilityService(ctx, R.layout.garleza_settings_content_list_item);

    return new FragmentListScreenReaderAccessibilityServices(adapter, R.array.garleza_settings_setting_interaction_screenreader_title);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //try to build the whitelist by adding all components (paq.cls names) for screen reader service installed on device
    //allows us to add to accessibility services list only these
    for (ComponentName cn : SCREEN_READER_ACCESSIBILITY_SERVICES_COMPONENT_NAME) {
      ComponentName accessibilityServiceComponent = getGarlezaGlobalSystemSettings().Accessibility_Settings.getAccessibilityServiceComponent(cn);
      if (accessibilityServiceComponent != null) {
        whiteList.add(accessibilityServiceComponent);
      }
    }
  }

  @Override
  public void onResume() {
    // Rebuilt on every resume, before the base class resumes, so each item's enabled flag and the
    // "none" flag match the settings at that moment.
    getAdapter().setContent(buildAccessibilityServicesList());
    super.onResume();
  }

  @Override
  public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    // Touch selection is ignored in blind mode, and positions outside 0..getRealCount()-1 are
    // dropped.
    if (!parent.isBlindMode) {
      if (position >= 0 && position < getRealCount()) {
        vibrate();
        setIndexCursor(position);
        launchAction(position);
      }
    }
  }

  @Override
  public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
    // The base class sees the key first; YES then acts on whatever item the cursor is on.
    super.handleKeyEvent(keyEvent);
    switch (keyEvent) {
      case YES:
        launchAction(getIndexCursor());
        break;

      //special access 0-9 shortcuts
      //ZERO maps to 10th item in the list
      case ZERO:
      case ONE:
      case TWO:
      case THREE:
      case FOUR:
      case FIVE:
      case SIX:
      case SEVEN:
      case EIGHT:
      case NINE:
        vibrate();
        // Keys map to list indexes shifted by one because "none" sits at index 0: '1' gives 0
        // (none), '3' gives 2 (the second service), '0' becomes 10 and then index 9. With three
        // items, '4' gives index 3, which fails the bounds check and does nothing.
        int shortcutNumber = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(keyEvent, parent);
        //'0' maps to 10
        if (shortcutNumber == 0) {
          shortcutNumber = 10;
        }
        //convert to internal list index.
        shortcutNumber--;
        if (getRealCount() != 0 && shortcutNumber < getRealCount()) {
          setIndexCursor(shortcutNumber);
          launchAction(shortcutNumber);
        }
        break;
      default:
        break;
    }
  }

  /**
   * enable the selected screen reader service (or none) and close the screen
   *
   * @param position the index of the item in the list
   */
  public void launchAction(int position) {

    // A null result leaves the settings unchanged and the screen open.
    AccessibilityServiceInfos accessibilityServiceInfos = getAdapter().getAccessibilityServiceInfo(position);
    if (accessibilityServiceInfos != null) {

      ArrayList<ComponentName> newEnabledAccessibilityServices = getGarlezaGlobalSystemSettings().Accessibility_Settings.getEnabledAccessibilityServices();
      //clear all white listed services from the global AccessibilityService.list setting
      newEnabledAccessibilityServices.removeAll(whiteList);

      // The "none" item carries a null component, so choosing it simply leaves every whitelisted
      // service disabled.
      if (accessibilityServiceInfos.componentName != null) {
        //if it's not the "none" item (0) add to services to enable
        newEnabledAccessibilityServices.add(accessibilityServiceInfos.componentName);
      }
      //update global settings with right new service and end the screen
      getGarlezaGlobalSystemSettings().Accessibility_Settings.setEnabledAccessibilityServices(newEnabledAccessibilityServices);

      parent.finishCurrentFragment();
    }
  }

  @Override
  public AdapterScreenReaderAccessibilityService getAdapter() {
    return (AdapterScreenReaderAccessibilityService) super.getAdapter();
  }

  public ArrayList<AccessibilityServiceInfos> buildAccessibilityServicesList() {
    ArrayList<AccessibilityServiceInfos> accessibilityServicesInfos = new ArrayList<>();

    //filter to keep only installed whitelisted service
    for (AccessibilityServiceInfos installedService : AccessibilityServiceInfos.values(parent, getGarlezaGlobalSystemSettings())) {
      // ComponentName.equals compares package and class, so only exact matches from the whitelist
      // are kept.
      if (whiteList.contains(installedService.componentName)) {
        accessibilityServicesInfos.add(installedService);
      }
    }

    //add a none option, enabled when no listed service is enabled
    String none = getResources().getStringArray(R.array.garleza_settings_setting_interaction_screenreader_none)[0];
    // nbActive never exceeds 1; it only records whether any listed service is enabled, and "none"
    // is marked enabled exactly when none of them is.
    int nbActive = 0;
    for (AccessibilityServiceInfos accessibilityServiceInfos : accessibilityServicesInfos) {
      if (nbActive == 0 && accessibilityServiceInfos.isEnabled)
        nbActive++;
    }
    AccessibilityServiceInfos none_item = new AccessibilityServiceInfos(null, none, nbActive == 0);
    // Inserting at index 0 shifts every service down by one, which is why the digit shortcuts
    // subtract one.
    accessibilityServicesInfos.add(0, none_item);

    return accessibilityServicesInfos;
  }

  @Override
  public void handleBrailleEvent(BrailleInputEvent inputEvent) {
    // In this mode the braille input is reduced to a single character; a digit is turned into the
    // matching keyboard event and posted to the UI thread, where handleKeyEvent runs it as a
    // shortcut.
    switch (inputEvent.getCommand()) {
      // Number keyboard operation mode
      case 60: {
        if (BrailleWrapper.getInstance(parent) != null) {
          String inputChar = BrailleWrapper.getInstance(parent).extractCharInput(inputEvent);//A character between 0 and 9
          if (inputChar.matches("[0-9]")) {
            int pressedNumber = Integer.parseInt(inputChar);
            switch (pressedNumber) {
              case 0:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ZERO));
                break;
              case 1:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ONE));
                break;
              case 2:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.TWO));
                break;
              case 3:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.THREE));
                break;
              case 4:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FOUR));
                break;
              case 5:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FIVE));
                break;
              case 6:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SIX));
                break;
              case 7:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SEVEN));
                break;
              case 8:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.EIGHT));
                break;
              case 9:
                parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.NINE));
                break;
              default:
                super.handleBrailleEvent(inputEvent);
                break;
            }
          }
          else {
            // Non-digit input is passed to the base class once and the method returns immediately.
            super.handleBrailleEvent(inputEvent);
            return;
          }
        }
      }
      break;
      default:
        break;
    }
    // Reached for every command except non-digit input in this mode, so a braille digit is both
    // posted as a key event and handed to the base class.
    super.handleBrailleEvent(inputEvent);
  }
}

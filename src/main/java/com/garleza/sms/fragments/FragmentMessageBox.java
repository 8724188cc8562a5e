/*
 * Shows a list of SMS or MMS messages loaded from the telephony provider through a LoaderManager
 * cursor loader, filtered by the box values passed to the constructor. Keys, clicks and menus from
 * the list open screens to compose, view details, view attachments, delete a message or switch
 * between SMS and MMS. onCreate starts the loader for the current mode and registers a content
 * observer and a preference listener, and onDestroy unregisters both; onLoadFinished swaps the new
 * cursor into the MessageBoxAdapter and restores the selection. Most actions first move the
 * adapter's shared cursor to the list position minus the adapter's extra rows, then read that row
 * through adapter getters. onFirstLoadedCursors plays the resume audio and detaches this fragment
 * from the adapter; FinisherRunnable reattaches it after a deletion.
 */
package com.garleza.sms.fragments;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.sms.MmsApp;
import com.garleza.sms.R;
import com.garleza.sms.adapters.AttachmentsAdapter;
import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.MmsBoxAdapter;
import com.garleza.sms.adapters.SmsBoxAdapter;
import com.garleza.sms.fragments.menu.FragmentSmsBoxContextual;
import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.transaction.MmsMessageSender;
import com.garleza.sms.imported.transaction.TransactionService;
import com.garleza.sms.imported.util.DownloadManager;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.sms.utilities.SmsMmsAndroidNotification;
import com.garleza.sms.utilities.SmsMmsConstants;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Map;

/**
 * Notify easily new SMS and MMS to the user with casual menus allowing deleting/sending reply, and an audio messenger
 * if speech synthesis is present
 */
public class FragmentMessageBox extends FragmentScreenListDynamic implements LoaderManager.LoaderCallbacks<Cursor>,
SharedPreferences.OnSharedPreferenceChangeListener, MessageBoxAdapter.MessageBoxAdapterInterface
{
  private static final String TAG = FragmentMessageBox.class.getName();

  /**
   * Loader id of the SMS box
   */
  private static final int          SMS_BOX                         = 0;
  /**
   * Loader id of the MMS box
   */
  private static final int          MMS_BOX                         = 2;

  /**
   * Observer reloading data if there is something changed
   */
  private MmsObserver                observer;
  /**
   * Type of MMS display (Inbox sent, draft, all)
   */
  private int                        mType[];
  /**
   * Mode of the box (Sms, mms)
   */
  private SmsHelper.DISPLAY_MODE     displayMode                    = SmsHelper.DISPLAY_MODE.SMS;

  /**
   * Warn master app is not zoom default sms application
   */
  private boolean                    askGarlezaSmsDefaultAppZoomApp = false;

  /**
   * Leaves mType unset and displayMode at its SMS default; the list filter, the menus and box
   * switching all read mType, which is assigned only by the four-argument constructor.
   */
  public FragmentMessageBox()
  {
    super();
  }

  /**
   * type holds the box values that onCreateLoader joins with OR, on the type column for SMS and on
   * msg_box for MMS. Its length also decides how the NO key and the box switch behave, so a
   * three-value array marks a main box.
   */
  public FragmentMessageBox(ListAbstractAdapter adapter, int[] type, int title, SmsHelper.DISPLAY_MODE mode)
  {
    super(adapter, title);
    // getAdapter casts the adapter given to super, so the adapter passed in must be a
    // MessageBoxAdapter or this line throws ClassCastException; registering the callback here,
    // before onCreate starts a loader, lets the adapter report its first loaded cursor.
    final MessageBoxAdapter messageBoxAdapter = getAdapter();
    messageBoxAdapter.setMessageBoxAdapterInterface(this);
    mType = type;
    this.displayMode = mode;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Reset the default application request flag
    askGarlezaSmsDefaultAppZoomApp = false;
    // Only the loader for the current mode is started. Its id selects both the query built in
    // onCreateLoader and the adapter handling in onLoadFinished; a mode other than SMS or MMS
    // starts no loader and the list stays empty.
    if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
    {
      getLoaderManager().initLoader(SMS_BOX, null, this);
    }
    else if (displayMode == SmsHelper.DISPLAY_MODE.MMS)
    {
      getLoaderManager().initLoader(MMS_BOX, null, this);
    }

    // Instantiate and register observer
    observer = new MmsObserver(null);
    // Watches the combined SMS/MMS URI and all its descendants; with no Handler, onChange is not
    // posted to the main thread but runs on the thread that delivers the notification.
    parent.getContentResolver().registerContentObserver(SmsHelper.MmsSms.CONTENT_URI, true, observer);

    // Same preferences file that launchAction writes pref_temp_mode into; only the easy_mms_mode
    // key is acted on by onSharedPreferenceChanged.
    SharedPreferences prefs = this.parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
    prefs.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The default-app prompt is skipped on the Garleza ROM. Elsewhere it is shown at most once
    // per fragment instance, because onCreate resets the flag.
    if (!UtilityBox.isGarlezaRom(parent))
    {
      // Check if Garleza Sms is default application
      if (!askGarlezaSmsDefaultAppZoomApp)
      {
        // The default SMS package is read from the secure setting; a null value skips the prompt,
        // so the dialog appears only when another package is known to be the default.
        String defaultSmsPackage = Settings.Secure.getString(parent.getContentResolver(), "sms_default_application");
        if (defaultSmsPackage != null && !defaultSmsPackage.equals(parent.getApplicationContext().getPackageName()))
        {
          // The flag is set before the system dialog starts, so when the dialog closes and
          // onResume runs again the prompt is not repeated for this instance.
          askGarlezaSmsDefaultAppZoomApp = true;
          // ACTION_CHANGE_DEFAULT with this package name asks the system to show its dialog for
          // making this app the default SMS application.
          Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
          intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, parent.getApplicationContext().getPackageName());
          startActivity(intent);
        }
      }
    }

    // Clear Android notification if any
    SmsMmsAndroidNotification.cancelNotification(getCurrentContext());
  }

  /**
   * Undoes both registrations made in onCreate before super.onDestroy, so neither the observer nor
   * the preference listener keeps calling into a destroyed fragment.
   */
  @Override
  public void onDestroy()
  {
    // Unregister observer
    parent.getContentResolver().unregisterContentObserver(observer);

    // Unregister preference change listener
    final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
    prefs.unregisterOnSharedPreferenceChangeListener(this);

    super.onDestroy();
  }

  /**
   * Launch the corresponding action depending on the key pressed
   *
   * @param event A specified control key on the keyboard or on the grid
   */
  @Override
  public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
  {
    // Key available if only main box is displayed
    if (event == FragmentKeyboard.KeyboardEventEnum.NO && mType.length != 3)
    {
      // NO from any box whose mType does not have three values opens the main box of the same
      // mode, {1,3,5} for SMS and {1,3,4} for MMS. Because those arrays have three values, NO
      // inside a main box falls to the normal key handling instead of stacking another main box.
      vibrate();
      if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
      {
        SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 1, 3, 5 },
            R.array.garleza_sms_sms_mainbox_title, SmsHelper.DISPLAY_MODE.SMS), false);
      }
      else
      {
        MessageBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 1, 3, 4 },
            R.array.garleza_sms_mms_mainbox_title, SmsHelper.DISPLAY_MODE.MMS), false);
      }
    }
    else
    {
      // super.handleKeyEvent runs for every key except the NO shortcut above, and runs before the
      // local switch.
      super.handleKeyEvent(event);
      // Action corresponding to the key pressed
      switch (event)
      {
        case DEL:
          // Confirm message deletion
          if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this))
          {
            final MessageBoxAdapter adapter = getAdapter();
            // Rows before getExtraCount are not messages; launchAction treats position 0 as the
            // write entry and, with the switch on, position 1 as the box switch. Example: with 2
            // extra rows and 7 real rows, indexes 2 to 6 qualify, and index 5 moves the cursor to
            // row 3.
            if (getIndexCursor() < getRealCount() && getIndexCursor() >= adapter.getExtraCount())
            {
              final Cursor cursor = adapter.getCursor();
              // Adapter getters such as getContent and getId take no position and read whatever
              // row the cursor is on, so the cursor is moved to the selected message first.
              if (cursor.getPosition() != (getIndexCursor() - adapter.getExtraCount()))
              {
                cursor.moveToPosition(getIndexCursor() - adapter.getExtraCount());
              }

              // The confirmation uses the two entries of this string array as its two texts; each
              // has a $mms placeholder that is replaced with the message text.
              final String[] message = parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
              String s1 = message[0];
              if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
              {
                // replaceAll treats $ and backslash in its replacement string as special, so the
                // message text goes in through encodeStringByMarker and the finished string is
                // passed through decodeStringByMarker.
                String tmp = encodeStringByMarker(adapter.getContent(true));
                Log.d("DEBUG", "test=" + tmp);
                s1 = s1.replaceAll("\\$mms", tmp);
                s1 = decodeStringByMarker(s1);
              }
              else
              {
                // For MMS the text part looked up by message id is preferred; when it is empty the
                // adapter's general content for the row is used instead.
                String body = encodeStringByMarker(((MmsBoxAdapter) adapter).getText(adapter.getId()));
                Log.e(TAG, "body=" + body);
                if (!TextUtils.isEmpty(body))
                {
                  s1 = s1.replaceAll("\\$mms", body);
                  s1 = decodeStringByMarker(s1);
                }
                else
                {
                  s1 = s1.replaceAll("\\$mms", encodeStringByMarker(adapter.getContent(true)));
                  s1 = decodeStringByMarker(s1);
                }
              }

              // The second text is built by the same rules as the first, from the same cursor row.
              String s2 = message[1];
              if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
              {
                s2 = s2.replaceAll("\\$mms", encodeStringByMarker(adapter.getContent(true)));
                s2 = decodeStringByMarker(s2);
              }
              else
              {
                String body = encodeStringByMarker(((MmsBoxAdapter) adapter).getText(adapter.getId()));
                Log.e(TAG, "body=" + body);
                if (!TextUtils.isEmpty(body))
                {
                  s2 = s2.replaceAll("\\$mms", body);
                  s2 = decodeStringByMarker(s2);
                }
                else
                {
                  s2 = s2.replaceAll("\\$mms", encodeStringByMarker(adapter.getContent(true)));
                  s2 = decodeStringByMarker(s2);
                }
              }

              // The DeleteAllRunnable is created here, while the cursor is on the selected row, so
              // its messageId is fixed now and later cursor moves do not change which message is
              // deleted.
              FragmentScreenListYesNoSynchronous fs = new FragmentScreenListYesNoSynchronous(s1, s2,
                  new FragmentMessageBox.DeleteAllRunnable())
              {
                // Inside the confirmation, DEL also confirms by calling yesAction, so pressing DEL
                // twice deletes the message.
                @Override
                public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum)
                {
                  super.handleKeyEvent(keyboardEventEnum);

                  // Action corresponding to the key pressed
                  switch (keyboardEventEnum)
                  {
                    case DEL:
                      yesAction();
                      break;
                    default:
                      break;
                  }
                }

                @Override
                public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
                {
                  // DEL is mapped to a SCREEN destination, the same mapping this fragment adds in
                  // its own getDestinationTypesList.
                  final Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> destinations = super.getDestinationTypesList();
                  destinations.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

                  return destinations;
                }
              };
              launchContextualMenuScreen(fs);
            }
          }
          break;
        // YES acts on the highlighted index exactly as a click on that row would.
        case YES:
          // Launch default action
          launchAction(getIndexCursor());
          break;
        // Indexes at or past getRealCount open no menu.
        case MENU:
          // Display contextual menu
          if (getIndexCursor() < getRealCount())
          {
            // Any Throwable while building the bundle or launching the menu is caught and ignored,
            // so a failure simply leaves no menu open.
            try
            {
              // Open contextual menu item
              FragmentScreenListContextual fs = new FragmentSmsBoxContextual(R.array.garleza_sms_menu_sms_box, R.layout.layout_list_item,
                  R.array.garleza_sms_menu_sms_box_title, mType);
              // Create bundle to store info
              Bundle bundle = new Bundle();
              final MessageBoxAdapter adapter = getAdapter();
              // && binds tighter than ||, so message rows start at index 2 with the switch on and
              // at index 1 with it off; on an extra row the menu opens with an empty bundle.
              if (adapter.isSwitchActivated() && getIndexCursor() > 1 || !adapter.isSwitchActivated() && getIndexCursor() != 0)
              {
                final Cursor cursor = adapter.getCursor();
                if (cursor.getPosition() != (getIndexCursor() - adapter.getExtraCount()))
                {
                  cursor.moveToPosition(getIndexCursor() - adapter.getExtraCount());
                }
                // Get fields in database
                bundle.putString("address", adapter.getFromValue(true));
                bundle.putString("body", adapter.getContent(true));
                switch (displayMode)
                {
                  case SMS:
                    bundle.putString("date", adapter.getDateValue());
                    bundle.putString("_id", adapter.getId());

                    break;
                  // The MMS case has no break and falls into default, which only breaks, so the
                  // fall-through has no effect.
                  case MMS:
                    bundle.putString("date", adapter.getDateValue());
                    bundle.putString("_id", adapter.getId());

                    String body = ((MmsBoxAdapter) adapter).getText(adapter.getId());
                    Log.e(TAG, "body=" + body);
                    if (!TextUtils.isEmpty(body))
                    {
                      // A non-empty MMS text part replaces the body put into the bundle above.
                      bundle.putString("body", body);
                    }
                  default:
                    break;
                }
              }
              fs.setArguments(bundle);
              launchContextualMenuScreen(fs);
            }
            catch (Throwable e1)
            {
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Delegates to MmsHelper
   */
  public static String encodeStringByMarker(String text)
  {
    return MmsHelper.encodeStringByMarker(text);
  }

  public static String decodeStringByMarker(String text)
  {
    return MmsHelper.decodeStringByMarker(text);
  }

  /**
   * On Delete runnable
   */
  class DeleteAllRunnable implements Runnable
  {
    /**
     * Id of the message shown in the confirmation, read when the runnable is created
     */
    private final String messageId = getAdapter().getId();

    /**
     * SMS messages are deleted by id under the SMS URI and the draft cache is refreshed. For MMS,
     * cached thumbnails and the cached PDU are removed before the row is deleted, because the
     * slideshow is read from the stored message. Any failure is logged, and FinisherRunnable is
     * posted either way.
     */
    @Override
    public void run()
    {
      // Suppress message
      try
      {
        if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
        {
          final int res = parent.getContentResolver().delete(Uri.withAppendedPath(SmsHelper.Sms.CONTENT_URI, messageId), null, null);
          Log.e("SmsDB", res + " rows deleted");
          // Update drafts
          DraftCache.getInstance().refresh();
        }
        else
        {
          // Remove cached thumbnails and pdu before deleting the message
          final Uri msgUri = ContentUris.withAppendedId(MmsHelper.Mms.CONTENT_URI, Long.parseLong(messageId));
          // The slideshow must be built while the message still exists, since it is created from
          // the message URI and then used to find the thumbnails to drop.
          SlideshowModel mSlideshow = SlideshowModel.createFromMessageUri(parent, msgUri);
          MmsMessageSender.removeThumbnailsFromCache(mSlideshow);
          MmsApp.getApplication().getPduLoaderManager().removePdu(msgUri);
          final int res = parent.getContentResolver().delete(msgUri, null, null);

          Log.d(TAG, "DeleteAllRunnable: " + res + " rows deleted");
        }
      }
      catch (Throwable e)
      {
        Log.e(TAG, "", e);
      }
      // Posted to the UI thread whether or not deletion succeeded, so the adapter callback is
      // restored in both cases.
      parent.runOnUiThread(new FinisherRunnable());
    }
  }

  /**
   * Configure destination type of FragmentSmsMessage depending of key pressed
   *
   * @return Map of destination type depending of the key pressed
   */
  @Override
  public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
  {
    // Adds DEL with a SCREEN destination on top of the map from the superclass.
    final Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> destinations = super.getDestinationTypesList();
    destinations.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

    return destinations;
  }

  /**
   * Shortcut for valid item of the list
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    // Launch action if click enabled
    if (position < getRealCount())
    {
      // Launch default action only outside blind mode
      if (!parent.isBlindMode)
      {
        // Clicks act only outside blind mode. The index cursor is set before the action so that
        // later key actions refer to the clicked row.
        vibrate();
        setIndexCursor(position);
        launchAction(position);
      }
    }
  }

  /**
   * Launch the default action of the current fragment
   */
  private void launchAction(int position)
  {
    // Position 0 is the write entry, whatever the mode or switch setting.
    if (position == 0)
    {
      writeMessage();
    }
    else if (getAdapter().isSwitchActivated() && position == 1)
    {
      // The switch row opens the other mode's box. pref_temp_mode is set to 1 when going to MMS
      // and 0 when going to SMS, using commit so the value is stored before the new fragment is
      // created.
      if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
      {
        SharedPreferences prefs = this.parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("pref_temp_mode", 1);
        ed.commit();

        // Launch all MMS Fragment
        MessageBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
        // mType length picks the MMS box: one value keeps the same value, three values give
        // {1,3,4}, and two give {4}; any other length opens nothing. Example: the SMS box {4,6}
        // switches to MMS {4}.
        if (mType.length == 1)
        {
          launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, mType, SmsMmsConstants.smsToMmsTitle(title),
              SmsHelper.DISPLAY_MODE.MMS), false);
        }
        else if (mType.length == 3)
        {
          launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 1, 3, 4 },
              SmsMmsConstants.smsToMmsTitle(title), SmsHelper.DISPLAY_MODE.MMS), false);
        }
        else if (mType.length == 2)
        {
          launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 4 },
              SmsMmsConstants.smsToMmsTitle(title), SmsHelper.DISPLAY_MODE.MMS), false);
        }
      }
      else
      {
        SharedPreferences prefs = this.parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("pref_temp_mode", 0);
        ed.commit();

        SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
        // Going back to SMS, the single value 4 gives {4,6}, so {4} and {4,6} switch into each
        // other. Other single values are kept, three values give {1,3,5}, and a two-value MMS box
        // opens nothing.
        if (mType.length == 1)
        {
          if (mType[0] == 4)
          {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 4, 6 },
                SmsMmsConstants.mmstoSmsTitle(title), SmsHelper.DISPLAY_MODE.SMS), false);
          }
          else
          {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, mType, SmsMmsConstants.mmstoSmsTitle(title),
                SmsHelper.DISPLAY_MODE.SMS), false);
          }
        }
        else if (mType.length == 3)
        {
          launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 1, 3, 5 },
              SmsMmsConstants.mmstoSmsTitle(title), SmsHelper.DISPLAY_MODE.SMS), false);
        }
      }
    }
    else
    {
      // A message row: the cursor is moved to position minus the extra rows before anything is
      // read from the adapter.
      if (position < getRealCount())
      {
        final MessageBoxAdapter adapter = getAdapter();
        final Cursor cursor = adapter.getCursor();
        if (cursor.getPosition() != (position - adapter.getExtraCount()))
        {
          cursor.moveToPosition(position - adapter.getExtraCount());
        }

        // A row type of -1 opens nothing; other values choose the screen below.
        final int type = adapter.getType();
        if (type != -1)
        {
          // Recipients come from the draft cache by thread_id as one comma-separated string split
          // into a list; a null result opens nothing.
          String value = DraftCache.getInstance().getProprietaryAddress(cursor.getLong(cursor.getColumnIndex("thread_id")));
          if (value != null)
          {
            ArrayList<String> list = new ArrayList<String>();
            String[] tab = value.split(",");
            for (String string : tab)
            {
              list.add(string);
            }
            Bundle bundle = new Bundle();
            bundle.putString("date", adapter.getDateValue());

            switch (type)
            {
              case 1:
                if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
                {
                  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSmsDetail(-2, type,
                      Long.parseLong(adapter.getId())), true);
                }
                else
                {
                  // An MMS that is still a notification is downloaded instead of displayed; a
                  // downloaded one opens its attachments.
                  final boolean isNotificationInd = ((MmsBoxAdapter) adapter).isNotificationInd();
                  final long longId = Long.parseLong(adapter.getId());

                  if (isNotificationInd)
                  {
                    // Take a look if a download is not on going
                    boolean startDownload = true;
                    // Statuses 0 and 128 may start a download, 129 and 136 never do, and any other
                    // status starts one. Example: status 0 with auto download off and data
                    // connected reaches the start below.
                    int mmsStatus = ((MmsBoxAdapter) adapter).getMmsDownloadStatus();
                    switch (mmsStatus)
                    {
                      case 0:
                      case 128:

                        // Mms has to be downloaded
                        final boolean autoDl = DownloadManager.getInstance().isAuto();
                        final boolean dataSuspended;
                        if (MmsApp.getApplication().getTelephonyManager().getDataState() == TelephonyManager.DATA_SUSPENDED)
                        {
                          dataSuspended = true;
                        }
                        else
                        {
                          dataSuspended = false;
                        }

                        Log.d(TAG, "autoDl=" + autoDl + " dataSuspended=" + dataSuspended);
                        if (autoDl && !dataSuspended)
                        {
                          startDownload = false;
                        }
                        else
                        {
                          // Check for data state
                          switch (MmsApp.getApplication().getTelephonyManager().getDataState())
                          {
                            case TelephonyManager.DATA_DISCONNECTED:
                            case TelephonyManager.DATA_CONNECTING:
                              // Warn user if data mobile appears to be switch off
                              FragmentScreenScrollYesNoSynchronous fs = new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.garleza_sms_no_data_mobile),
                                  parent.getString(R.string.garleza_sms_no_data_mobile));
                              launchContextualMenuScreen(fs);
                              startDownload = false;
                              break;
                            default:
                              break;
                          }
                        }
                        break;
                      case 129:
                      case 136:
                        // Message already in download state
                        startDownload = false;
                        break;
                      default:
                        break;
                    }

                    if (startDownload)
                    {
                      // TransactionService receives the message URI as a string and type 1.
                      // Marking state 136 lets the 129/136 case above block a second start if the
                      // row is clicked again.
                      final Uri mMessageUri = ContentUris.withAppendedId(MmsHelper.Mms.CONTENT_URI, longId);
                      Intent intent = new Intent(parent, TransactionService.class);
                      intent.putExtra("uri", mMessageUri.toString());
                      intent.putExtra("type", 1);
                      parent.startService(intent);
                      // Mark MMS in download state
                      DownloadManager.getInstance().markState(mMessageUri, 136);
                    }
                  }
                  else
                  {
                    // The stored PDU body is split into parts for the attachments list, and the
                    // bundle receives the sender in both forms returned by getFromValue(true) and
                    // getFromValue(false).
                    final PduBody pduBody = MmsHelper.getBody(parent, longId);
                    ArrayList<PduPart> parts = ListDisplayAttachments.getParts(pduBody);
                    bundle.putString("from_display", adapter.getFromValue(true));
                    bundle.putString("from_read", adapter.getFromValue(false));
                    AttachmentsAdapter adp = new AttachmentsAdapter(parent, parts, bundle);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new ListDisplayAttachments(adp,
                        -2, SmsHelper.DISPLAY_MODE.MMS, longId, pduBody, list, type, adapter.getCursor()), true);
                  }
                }
                break;
              case 2:
              case 6:
              {
                // Types 2 and 6 open the SMS detail screen in SMS mode and the attachments list in
                // MMS mode.
                final long longId = Long.parseLong(adapter.getId());
                if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
                {
                  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSmsDetail(-2, type, longId), true);
                }
                else
                {
                  final PduBody pduBody = MmsHelper.getBody(parent, longId);
                  ArrayList<PduPart> parts = ListDisplayAttachments.getParts(pduBody);
                  bundle.putString("from_display", adapter.getFromValue(true));
                  bundle.putString("from_read", adapter.getFromValue(false));
                  AttachmentsAdapter adp = new AttachmentsAdapter(parent, parts, bundle);
                  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new ListDisplayAttachments(adp,
                      -2, SmsHelper.DISPLAY_MODE.MMS, longId, pduBody, list, type, adapter.getCursor()), true);
                }
                break;
              }
              case 3:
                // Type 3 opens the compose screen prefilled with the recipients and the body. For
                // MMS the message URI is passed as well, and an empty text part becomes "".
                if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this))
                {
                  if (displayMode == SmsHelper.DISPLAY_MODE.SMS)
                  {
                    String body = cursor.getString(cursor.getColumnIndex("body"));

                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, body,
                        FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), true);
                  }
                  else
                  {
                    final long id = Long.parseLong(adapter.getId());

                    String body = ((MmsBoxAdapter) adapter).getText(adapter.getId());
                    Log.e(TAG, "body=" + body);
                    if (TextUtils.isEmpty(body))
                    {
                      body = "";
                    }
                    final Uri uri = ContentUris.withAppendedId(MmsHelper.Mms.CONTENT_URI, id);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, body,
                        FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE, uri), true);
                  }
                }
                break;
              case 4:
                // For type 4 in MMS mode, a message that MmsHelper reports as not failed opens its
                // attachments, and a failed one reopens in the compose screen with its URI. In SMS
                // mode, type 4 opens the detail screen.
                if (displayMode == SmsHelper.DISPLAY_MODE.MMS)
                {
                  final String id = adapter.getId();
                  final long longId = Long.parseLong(id);

                  if (!MmsHelper.isFailedMessage(parent, id))
                  {
                    final PduBody pduBody = MmsHelper.getBody(parent, longId);
                    ArrayList<PduPart> parts = ListDisplayAttachments.getParts(pduBody);
                    bundle.putString("from_display", adapter.getFromValue(true));
                    bundle.putString("from_read", adapter.getFromValue(false));
                    AttachmentsAdapter adp = new AttachmentsAdapter(parent, parts, bundle);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new ListDisplayAttachments(adp,
                        -2, SmsHelper.DISPLAY_MODE.MMS, longId, pduBody, list, type, adapter.getCursor()), true);
                  }
                  // Warns for failed message MMS
                  else if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this))
                  {
                    // Take body of the mms
                    String body = ((MmsBoxAdapter) adapter).getText(id);
                    if (TextUtils.isEmpty(body))
                    {
                      body = "";
                    }

                    // the message is a sent message that has been marked as failure after trying to send it
                    final Uri uri = ContentUris.withAppendedId(MmsHelper.Mms.CONTENT_URI, longId);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, body,
                        FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE, uri), true);
                  }
                }
                else
                {
                  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSmsDetail(-2, type,
                      Long.parseLong(adapter.getId())), true);
                }
                break;
              case 5:

                // Failed SMS is deleted and opened again for edition
                if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this) && displayMode == SmsHelper.DISPLAY_MODE.SMS)
                {
                  // The body is read from the cursor before the row is deleted; the compose screen
                  // then opens with the same recipients and that body.
                  String body = cursor.getString(cursor.getColumnIndex("body"));

                  parent.getContentResolver().delete(Uri.withAppendedPath(SmsHelper.Sms.CONTENT_URI, cursor.getString(cursor.getColumnIndex("_id"))), null, null);

                  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, body,
                      FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), true);
                }
                break;
              default:
                break;
            }
          }
        }
      }
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Builds the selection from mType. Example: SMS {1,3,5} gives "type= 1 OR type= 3 OR type= 5".
    // MMS {1,3,4} gives "(msg_box= 1 OR msg_box= 3 OR msg_box= 4) AND (m_type=132 OR m_type=128 OR
    // m_type=130)". The parentheses make the m_type condition apply to every box. Rows are sorted
    // newest first, and an unknown id returns null.
    CursorLoader cursorLoader = null;
    String where = "";
    switch (id)
    {
      case SMS_BOX:
        for (int i = 0; i < mType.length; i++)
        {
          where += "type= " + mType[i];
          if (i != (mType.length - 1))
          {
            where += " OR ";
          }
        }
        cursorLoader = new CursorLoader(parent, SmsHelper.Sms.CONTENT_URI, null, where, null, "date DESC");
        break;
      case MMS_BOX:
        for (int i = 0; i < mType.length; i++)
        {
          if (i == 0)
          {
            where = "(";
          }
          where += "msg_box= " + mType[i];
          if (i != (mType.length - 1))
          {
            where += " OR ";
          }
          else
          {
            where += ")";
          }
        }
        where += " AND (m_type=132 OR m_type=128 OR m_type=130)";
        cursorLoader = new CursorLoader(parent, MmsHelper.Mms.CONTENT_URI, null, where, null, "date DESC");
        break;
      default:
        break;
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loaderCursor, Cursor cursor)
  {
    // For MMS the generic PDU cache is cleared before the swap, so the adapter reads MMS details
    // for the new cursor rather than keeping entries from the previous load.
    switch (loaderCursor.getId())
    {
      case SMS_BOX:
        getAdapter().swapCursor(cursor);
        Log.e(TAG, "SMS count=" + cursor.getCount());
        break;
      case MMS_BOX:
        // Clear generic pdus cache before re-take info of Mms depending on last database update
        ((MmsBoxAdapter) getAdapter()).clearGenericPdus();
        getAdapter().swapCursor(cursor);
        Log.e(TAG, "MMS count=" + cursor.getCount());
        break;
      default:
        break;
    }
    // The selection is clamped to the last real row when the index falls past the end, for example
    // after a deletion. Example: 5 real rows and index 5 select row 4.
    if (getIndexCursor() >= getRealCount())
    {
      listViewMenu.setSelection(getRealCount() - 1);
    }
    else
    {
      listViewMenu.setSelection(getIndexCursor());
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loaderCursor)
  {
    // Releases the cursor so the adapter holds no closed cursor; for MMS the PDU cache is cleared
    // after the swap.
    switch (loaderCursor.getId())
    {
      case SMS_BOX:
        getAdapter().swapCursor(null);
        break;
      case MMS_BOX:
        getAdapter().swapCursor(null);
        ((MmsBoxAdapter) getAdapter()).clearGenericPdus();
        break;
      default:
        break;
    }
  }

  @Override
  public MessageBoxAdapter getAdapter()
  {
    // Every adapter method used in this fragment goes through this cast.
    return (MessageBoxAdapter) super.getAdapter();
  }

  /**
   * {@inheritDoc} Launch sms also (not only title)
   */
  @Override
  protected void launchAudioTaskScroll()
  {
    // After the audio starts, a message is marked read only in blind mode, only past the extra
    // rows and only when a cursor exists. setMessageRead uses the cursor's current row and does
    // not move it.
    launchAudioTask(52, getAudioToReadOnScroll(), Boolean.TRUE, Boolean.TRUE);

    // Mark sms as read if blind mode (not visual mode)
    final Cursor cursor = getAdapter().getCursor();
    Log.d(TAG, "setMessageRead: getIndexCursor=" + getIndexCursor() + " cursor=" + cursor + " parent.isBlindMode=" + parent.isBlindMode);
    if (getIndexCursor() >= getAdapter().getExtraCount() && cursor != null && parent.isBlindMode)
    {
      setMessageRead(displayMode, cursor);
    }
  }

  @Override
  public void playAtResume(int cpt)
  {
    // Resume audio plays here only when the adapter has no first loaded cursor and does have a
    // current cursor; otherwise playback is left to onFirstLoadedCursors.
    final MessageBoxAdapter adapter = getAdapter();
    if (adapter.getFirstLoadedCursor() == null && adapter.getCursor() != null)
    {
      // Play only once the cursor is loaded
      super.playAtResume(cpt);
    }
  }

  /**
   * Add SMS or MMS text before title
   */
  @Override
  public String getTitleAudio()
  {
    // Prefixes the spoken title with the string form of displayMode, for example "SMS " followed
    // by the inherited title.
    return displayMode + " " + super.getTitleAudio();
  }

  @Override
  public void onFirstLoadedCursors()
  {
    // Calls the inherited playAtResume directly, skipping the check above. The callback is then
    // removed, so this runs once until FinisherRunnable reattaches it.
    super.playAtResume(0);
    final MessageBoxAdapter adapter = getAdapter();
    adapter.setMessageBoxAdapterInterface(null);
  }

  @Override
  public boolean setDividerVisible()
  {
    return true;
  }

  @Override
  public FragmentScreen.LanguageType getLanguageType()
  {
    return FragmentScreen.LanguageType.DYNAMIC;
  }

  /**
   * Button: Write message
   */
  public void writeMessage()
  {
    if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this))
    {
      launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChooseRecipient(), true);
    }
  }

  /**
   * Only number of active elements is displayed
   */
  @Override
  public boolean isPositionIndicatorEnabled()
  {
    return true;
  }

  /**
   * Writes seen=1 and read=1 only when the row's read column is 0; the SMS and MMS branches differ
   * only in the content URI used. A null cursor does nothing, and any Throwable is ignored.
   */
  public void setMessageRead(SmsHelper.DISPLAY_MODE mode, Cursor cursor)
  {
    try
    {
      if (cursor != null)
      {
        String id = null;
        boolean isRead = false;
        if (mode == SmsHelper.DISPLAY_MODE.SMS)
        {
          isRead = cursor.getInt(cursor.getColumnIndex("read")) != 0;
          Log.d(TAG, "setMessageRead: read=" + isRead);
          if (!isRead)
          {
            id = cursor.getString(cursor.getColumnIndex("_id"));
            ContentValues values = new ContentValues();
            values.put("seen", 1);
            values.put("read", 1);
            parent.getContentResolver().update(Uri.withAppendedPath(SmsHelper.Sms.CONTENT_URI, id), values, null, null);
          }
        }
        else
        {
          isRead = cursor.getInt(cursor.getColumnIndex("read")) != 0;
          Log.d(TAG, "setMessageRead: read=" + isRead);
          if (!isRead)
          {
            id = cursor.getString(cursor.getColumnIndex("_id"));
            ContentValues values = new ContentValues();
            values.put("seen", 1);
            values.put("read", 1);
            parent.getContentResolver().update(Uri.withAppendedPath(MmsHelper.Mms.CONTENT_URI, id), values, null, null);
          }
        }
      }
    }
    catch (Throwable e)
    {

    }
  }

  @Override
  public void changeSpeechRate(int mode)
  {
    vibrate();

    // The rate moves in steps of 0.2 and starts from 1 when unset. An increase is skipped when the
    // result would be 3 or more, and a decrease when it would be 0.4 or less.
    float currentRate = ParametersInstance.getFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE, 1f);

    if (mode > 0)
    {
      if ((currentRate + 0.2f) < 3f)
      {
        currentRate += 0.2f;
      }
    }
    else
    {
      if (currentRate - 0.2f > 0.4f)
      {
        currentRate -= 0.2f;
      }
    }
    // The engine receives the rate as a string. The value is then stored and the current item is
    // read again, so the new rate is heard at once.
    parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate(currentRate + "");

    ParametersInstance.setFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE, currentRate);

    launchAudioTaskScroll();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Only easy_mms_mode is handled, with true when unset. Changing the adapter's switch setting
    // moves where message rows start, index 1 or 2, for launchAction and both menus.
    Log.e(TAG, "onSharedPreferenceChanged: key=" + key);
    if ("easy_mms_mode".equals(key))
    {
      getAdapter().setSwitchType(sharedPreferences.getBoolean(key, true));
    }
  }

  /**
   * Runnable executed when deletion is finished
   */
  class FinisherRunnable implements Runnable
  {
    @Override
    public void run()
    {
      try
      {
        // Reattaching the callback lets the adapter call onFirstLoadedCursors again after the list
        // reloads.
        getAdapter().setMessageBoxAdapterInterface(FragmentMessageBox.this);
      }
      catch (Throwable e)
      {
        // Can fail if the fragment has been removed
      }
    }
  }

  @Override
  public FragmentScreen getGlobalMenuScreen()
  {
    // The global menu uses the same title array and box values as the item menus, with its own
    // item array.
    return new FragmentSmsBoxContextual(R.array.garleza_sms_menu_sms_box_global, R.layout.layout_list_item, R.array.garleza_sms_menu_sms_box_title,
        mType);
  }

  @Override
  public FragmentScreen getContextualMenuScreen(int position)
  {
    // Contextual menu only for message items
    if (position > 1 || position > 0 && !getAdapter().isSwitchActivated())
    {
      final int realCount = getRealCount();
      try
      {
        if (position < realCount)
        {
          // Open contextual menu item
          FragmentScreenListContextual fs = new FragmentSmsBoxContextual(R.array.garleza_sms_menu_sms_box_contextual, R.layout.layout_list_item,
              R.array.garleza_sms_menu_sms_box_title, mType);
          // Create extra to store info
          Bundle bundle = new Bundle();
          final MessageBoxAdapter adapter = getAdapter();
          // This repeats the outer condition, so inside this block the bundle is always filled
          // from the cursor row.
          if (adapter.isSwitchActivated() && position > 1 || !adapter.isSwitchActivated() && position != 0)
          {
            final Cursor cursor = adapter.getCursor();
            if (cursor.getPosition() != (position - adapter.getExtraCount()))
            {
              cursor.moveToPosition(position - adapter.getExtraCount());
            }
            // Get fields in database
            bundle.putString("address", adapter.getFromValue(true));
            bundle.putString("body", adapter.getContent(true));
            switch (displayMode)
            {
              case SMS:
                bundle.putString("date", adapter.getDateValue());
                bundle.putString("_id", adapter.getId());

                break;
              // The MMS case falls through into default, which only breaks; a non-empty MMS text
              // part replaces the body already in the bundle.
              case MMS:
                bundle.putString("date", adapter.getDateValue());
                bundle.putString("_id", adapter.getId());

                String body = ((MmsBoxAdapter) adapter).getText(adapter.getId());
                Log.e(TAG, "body=" + body);
                if (!TextUtils.isEmpty(body))
                {
                  bundle.putString("body", body);
                }
              default:
                break;
            }
          }
          fs.setArguments(bundle);
          return fs;
        }
      }
      catch (Exception e)
      {
      }
    }
    return null;
  }

  class MmsObserver extends ContentObserver
  {
    public MmsObserver(Handler handler)
    {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange)
    {
      // Forwards to the two-argument form with a null URI, so both callbacks take the same path.
      onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
      Log.d(TAG, "selfchange=" + selfChange + " uri=" + uri);
      // Any change under the combined SMS/MMS URI is re-announced on the MMS content URI with no
      // observer excluded.
      parent.getContentResolver().notifyChange(MmsHelper.Mms.CONTENT_URI, null);
    }
  }
}

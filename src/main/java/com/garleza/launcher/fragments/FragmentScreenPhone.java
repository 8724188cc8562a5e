/*
 * Shows the phone menu and keeps one entry's extra text in step with the number of missed calls
 * still flagged new in the call log. A CursorLoader with a fixed id queries CallLog, and its
 * callbacks pass the row count to setUnread. setUnread writes it on the menu entry whose index
 * equals the loader id. The loader is started in onCreateView and restarted in onResume, so the
 * count is queried again each time the screen comes back. The other methods open the dialer, the
 * in-call screen or other phone screens through intents or new fragments.
 */
package com.garleza.launcher.fragments;

import android.app.LoaderManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.R;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.UtilityBox;

public class FragmentScreenPhone extends FragmentScreenListMenu  implements LoaderManager.LoaderCallbacks<Cursor> {

    public FragmentScreenPhone() {
    }

    public FragmentScreenPhone(final int menuId, int menuItemLayout, final int titleId) {
        super(menuId, menuItemLayout, titleId);
    }

    /**
     * Used both as the loader id and as the index into the menu resource array in setUnread, so
     * the count lands on the third entry.
     */
    private static final int CALLLOG_LOADER_ID = 2;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // initLoader reuses an existing loader with this id if there is one, so recreating the
        // view does not start a second query.
        getLoaderManager().initLoader(CALLLOG_LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier loader with this id and queries again. This picks up
        // calls missed or marked seen while the screen was hidden.
        getLoaderManager().restartLoader(CALLLOG_LOADER_ID, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case CALLLOG_LOADER_ID:
                // new missed calls
                cursorLoader = new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + " = 1", null, null);
                break;
        }
        // Any other id returns null.
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case CALLLOG_LOADER_ID:
                cursor.moveToFirst();
                // The row count alone is the unread number; for example, three unseen missed calls
                // give 3.
                int unreadCount = cursor.getCount();
                setUnread(loader.getId(), unreadCount);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader's data goes away, the entry is reset as if there were no unread calls.
        setUnread(loader.getId(), 0);
    }

    // The loader id doubles as the index of the menu entry to update
    private void setUnread(int loaderId, int unread) {
        int[] menu = UtilityBox.getTypedResourceArrayFromId(parent, menuId);
        // With no array, or fewer than three menu entries, nothing is updated. For unread 4 the
        // extras are " (4)" and " 4 U ", where U is the unread-word string. Zero or less clears
        // the extra with an empty string.
        if(menu != null && menu.length > loaderId) {
            int resId = UtilityBox.getTypedResourceArrayFromId(parent, menuId)[loaderId];
            Log.e("setUnread " + loaderId, "unread = " + unread);
            if(unread > 0) {
                setExtra(resId, " (" + unread + ")", " " + unread + " " + getResources().getString(R.string.generic_word_unread) + " ");
            }
            else {
                setExtra(resId, "");
            }
        }
    }

    public void launchPhoneDialer() {
        // On the Garleza ROM, a call in progress sends the user back to the in-call screen
        // instead of opening a dialer. Below API 17 that means starting the ROM's incoming-call
        // activity directly; SINGLE_TOP reuses an instance already on top.
        if(UtilityBox.isGarlezaRom(parent)) {
            TelephonyManager mTelephony = (TelephonyManager) parent.getSystemService(Service.TELEPHONY_SERVICE);
            if (mTelephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                final Intent intent = new Intent();
                if (Build.VERSION.SDK_INT < 17) {
                    Log.e("GARLEZA", "Garleza mode = " + android.provider.Settings.System.getInt(parent.getContentResolver(), "garleza_phone_mode", 0));
                    intent.setClassName(GarlezaConstantes.ROMAPP_INCOMINGCALL_PACKAGE_PATH, GarlezaConstantes.ROMAPP_INCOMINGCALL_CLASS_ACTIVITY_PATH);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }

                else {
                    getGarlezaGlobalSystemSettings().Telephony_Settings.launchInCallScreen();
                }
            }
            else {
                // With no call off hook, the ROM path opens the dialer fragment from its factory
                // method.
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentDialer.createInstance(), true);
            }
        }
        else {
            // Outside that ROM, an off-hook call opens the system dialer through ACTION_DIAL with
            // request code 0, and a missing dialer is only logged. When the phone is idle or
            // ringing, the in-app FragmentDialer opens with the compose menu.
            TelephonyManager mTelephony = (TelephonyManager) parent.getSystemService(Service.TELEPHONY_SERVICE);
            if (mTelephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, null);
                    parent.startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException exception) {
                    Log.w("FragmentScreenPhone", "ActivityNotFoundException", exception);
                }
            } else {
                this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDialer(R.array.garleza_launcher_phone_compose), true);
            }
        }
    }

    public void launchPhoneContact() {
        // NEW_TASK with CLEAR_TASK starts the target in a fresh task and clears any task it
        // already had. launchPhoneHistory and phone_assistance_key_action do the same.
        final Intent intent = new Intent("com.garleza.action.LAUNCH_CONTACT", null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    public void launchPhoneHistory() {
        final Intent intent = new Intent("com.garleza.action.LAUNCH_CALLLOG", null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    public void launchShortcuts() {
        // Only NEW_TASK here, so an existing task of the target is not cleared.
        Intent intent = new Intent("com.garleza.action.LAUNCH_VOICELINK_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void launchVoicemail() {
        // Started as a service, limited to this app's own package by setPackage, with the shortcut
        // key extra set to -1.
        Intent intent = new Intent("com.garleza.action.CALL_SHORTCUT_ACTION");
        intent.putExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", -1);
        intent.setPackage(parent.getPackageName());
        parent.startService(intent);
    }

    public void phone_assistance_key_action() {
        Intent intent = new Intent("com.garleza.action.LAUNCH_ASSISTANCE_KEY", null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum eventKey) {
        // Base handling runs first for every key. MENU also starts voice recognition, and any
        // Throwable from that launch, such as a missing activity, is only logged.
        super.handleKeyEvent(eventKey);
        switch (eventKey) {
            case MENU: {
                try {
                    Intent intent = new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION");
                    startActivity(intent);
                }
                catch (Throwable exception) {
                    Log.e("FragmentScreenPhone", "Exception", exception);
                }
                break;
            }
        }
    }
}

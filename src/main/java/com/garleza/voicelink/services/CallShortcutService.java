package com.garleza.voicelink.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.garleza.utilities.PhoneUtils;
import com.garleza.voicelink.activity.VoiceLinkActivity;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper;

/**
 * This class is used to call a shortcut.
 */
public class CallShortcutService extends Service {

    /**
     * Constructor.
     */
    public CallShortcutService() {
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the passed intent is not null.
        if (intent != null) {
            // If the action matches the call shortcut action.
            if (intent.getAction() != null && intent.getAction().equals("com.garleza.action.CALL_SHORTCUT_ACTION")) {
                String number = null;
                if (intent.getExtras() != null && intent.getExtras().containsKey("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY")) {
                    // Shortcut number.
                    int shortcutNumber = intent.getExtras().getInt("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY");

                    if(shortcutNumber == 0){//shortcut 10
                        shortcutNumber = 10;
                    }
                    if (shortcutNumber == -1) {
                        number = getVoicemailNumber();
                    } else {

                        ShortcutsHelper helper = new ShortcutsHelper(getBaseContext());
                        helper.getReadableDatabase();
                        number = helper.getShortcutNumber(shortcutNumber);

                        if (shortcutNumber == 1 && number == null) {
                            number = getVoicemailNumber();
                        }
                        helper.closeDatabase();
                        helper.closeDatabaseHelper();
                    }
                    // Number found.
                    if (number != null) {
                        // Started from a service, the call needs a task of its own.
                        PhoneUtils.get_intent_call(getBaseContext(), number, new PhoneUtils.GetIntentCallListener() {
                            @Override
                            public void getIntentCallResponse(Intent intentCall) {
                                startActivity(intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        });
                    }
                    // Number not found.
                    else {
                        Intent intentEdit = new Intent("android.intent.action.EDIT");
                        intentEdit.setClass(getApplicationContext(), VoiceLinkActivity.class);
                        intentEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentEdit.putExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", shortcutNumber);
                        startActivity(intentEdit);

                    }
                }
            }
        }
        return 1;
    }

    /**
     * Returns the user voicemail number.
     *
     * @return the voicemail number.
     */
    public String getVoicemailNumber() {
        // Get the TelephonyManager
        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        //get voicemail number from sim card
        return telephonyManager.getVoiceMailNumber();
    }
}

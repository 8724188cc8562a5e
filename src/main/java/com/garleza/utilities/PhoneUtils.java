/*
 * Turns a phone number into an Intent and passes it to a GetIntentCallListener instead of
 * returning it; call() supplies MakeCall, which starts whatever Intent arrives. When the
 * UtilityBox check at the top of get_intent_call holds, the Intent is built at once from the call
 * state. Otherwise GetIntentCall is handed to UtilityBox.isMobileAvailable and builds the Intent
 * in mobileAvailableResponse. That path can yield a message Intent when there is no mobile
 * network, the dialer or an incoming-call screen during an active call, or a call Intent, which is
 * privileged for emergency numbers from listed packages that carry the privileged flag.
 */
package com.garleza.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garleza.R;
import com.garleza.romaccess.RomAccess;

public class PhoneUtils
{
   public static String TAG="PhoneUtils";
   /**
    * Only when the context's package is in this list and the number is an emergency number is the
    * application flag checked for CALL_PRIVILEGED.
    */
   private static final String[] call_privileged_apps={"com.garleza.launcher",
									                 "com.garleza.contacts",
								 		             "com.garleza.voicelink",
								 		             "com.garleza.calllog"
								 		             };
   public static void call(Context ctx, String number)
   {
	   // The listener may receive a message Intent rather than a call one, and call() starts
	   // either the same way.
	   MakeCall makeCall=new MakeCall(ctx);
	   get_intent_call(ctx,number,makeCall);
   }

    static class MakeCall implements GetIntentCallListener
    {
        private final Context ctx;

        public MakeCall(Context ctx)
        {
            this.ctx=ctx;
        }

        @Override
        public void getIntentCallResponse(Intent intentCall)
        {
            ctx.startActivity(intentCall);
        }
    }


    public static void get_intent_call(Context ctx, String number, GetIntentCallListener getIntentCallListener)
    {
        if(UtilityBox.isClariaZoomPlaystore(ctx))
        {
            String action;
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // During an active call ACTION_DIAL only opens the dialer with the number filled in;
            // otherwise ACTION_CALL places the call directly.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                action = Intent.ACTION_DIAL;
            }
            else
            {
                action = Intent.ACTION_CALL;
            }
            Intent intentcall = new Intent(action);
            Uri uri = Uri.parse("tel:" + number);
            intentcall.setData(uri);
            // NEW_TASK is needed because ctx may not be an Activity, and starting an activity from
            // such a context requires it.
            intentcall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getIntentCallListener.getIntentCallResponse(intentcall);
        }
        else
        {
            GetIntentCall getIntentCall=new GetIntentCall(ctx,number,getIntentCallListener);
            UtilityBox.isMobileAvailable(ctx,getIntentCall);
        }
    }

    public interface GetIntentCallListener
    {
        public void getIntentCallResponse(Intent intentCall);
    }

    // If a call is ongoing, show the incoming call screen instead of placing a new call
    static class GetIntentCall implements UtilityBox.MobileAvailableListener
    {
        private final Context ctx;
        private final String number;
        private final GetIntentCallListener getIntentCallListener;
        public GetIntentCall(Context ctx, String number, GetIntentCallListener getIntentCallListener)
        {
            this.ctx=ctx;
            this.number=number;
            this.getIntentCallListener=getIntentCallListener;
        }

        @Override
        public void mobileAvailableResponse(boolean mobileAvailable)
        {
            // Emergency numbers skip the no-network message and go on to the call branches below.
            if (!mobileAvailable && !PhoneNumberUtils.isEmergencyNumber(number))
            {
                Intent intentCall = new Intent("com.garleza.action.NOTIFY_MESSAGE");
                // The airplane setting only chooses which pair of strings explains the missing
                // network.
                boolean airplaneMode= RomAccess.get_int_parameter(ctx.getContentResolver(), RomAccess.AIRPLANE_MODE_ON,0) == 1 ? true:false;
                String[] str;
                if (airplaneMode)
                {
                    str = ctx.getResources().getStringArray(R.array.no_network_airplane_mode_enabled);
                }
                else
                {
                    str = ctx.getResources().getStringArray(R.array.no_mobile_network_available);
                }
                // Each of these string arrays must hold at least two items: index 0 is the text
                // and index 1 the audio content.
                intentCall.putExtra("com.garleza.extra.NOTIFY_MESSAGE_CONTENT", str[0]);
                intentCall.putExtra("com.garleza.extra.NOTIFY_MESSAGE_CONTENT_AUDIO", str[1]);

                intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getIntentCallListener.getIntentCallResponse(intentCall);
            }
            else
            {

                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                Intent intentCall;
                // An off-hook state means a call is active, so this branch never places a second
                // call.
                if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    if(UtilityBox.isClariaZoomPlaystore(ctx))
                    {
                        intentCall = new Intent(Intent.ACTION_DIAL);
                        Uri uri = Uri.parse("tel:" + number);
                        intentCall.setData(uri);
                    }
					else
                    {
                        intentCall=new Intent();
                        intentCall.setClassName(GarlezaConstantes.ROMAPP_INCOMINGCALL_PACKAGE_PATH,GarlezaConstantes.ROMAPP_INCOMINGCALL_CLASS_ACTIVITY_PATH);
                        // setFlags replaces all flags, so NEW_TASK must be added after it or it
                        // would be lost.
                        intentCall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getIntentCallListener.getIntentCallResponse(intentCall);
                }
                else
                {   if(PhoneNumberUtils.isEmergencyNumber(number))
                    {
                        boolean isPrivilegedApp=false;
                        for(String app:call_privileged_apps)
                            if(app.equals(ctx.getPackageName()))
                                isPrivilegedApp=true;

                        if(isPrivilegedApp)
                        {
                            String packageName = ctx.getPackageName();
                            Log.d(TAG, "packageName=" + packageName);
                            try
                            {
                                // Reads this app's own flags; if the package cannot be found, the
                                // catch falls back to a plain ACTION_CALL.
                                ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(packageName, 0);
                                // 0x40000000: privileged system application flag
                                if ((applicationInfo.flags & 0x40000000) != 0)
                                {
                                    intentCall = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
                                }
                                else
                                {
                                    intentCall = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                                }
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                intentCall = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                            }
                        }
                        else
                        {
                            intentCall = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                        }
                    }
                    else
                    {
                        intentCall = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                    }

                    // Every ACTION_CALL variant gets the default category and NEW_TASK before it
                    // is passed on.
                    intentCall.addCategory(Intent.CATEGORY_DEFAULT);
                    intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getIntentCallListener.getIntentCallResponse(intentCall);
                }

            }
        }
    }

}

/*
 * Maps between the SMS and MMS versions of the mailbox title array resources, and from numeric
 * message box types to those arrays. smsToMmsTitle and mmstoSmsTitle swap the five box titles in
 * either direction and return any other id unchanged. Applying one after the other gives back the
 * starting id for those five. The two box-type methods return -1 for types they do not handle.
 */
package com.garleza.sms.utilities;

import android.os.Build;

import com.garleza.sms.R;

/**
 * Garleza Sms Mms Apk Constants
 */
public class SmsMmsConstants {
	/**
	 * True on API levels above 18, that is 19 and later.
	 */
	public static final boolean DEFAULT_SDK_VALUE = (Build.VERSION.SDK_INT > 18) ? true : false; 
	
	/**
	 * For example, the SMS inbox title array returns the MMS inbox title array, while an unrelated
	 * resource id comes back as is.
	 */
	public static int smsToMmsTitle(int viewIndex){
		if(viewIndex == R.array.garleza_sms_sms_mainbox_title){
			viewIndex = R.array.garleza_sms_mms_mainbox_title;
		}else if(viewIndex == R.array.garleza_sms_sms_inbox_title){
			viewIndex = R.array.garleza_sms_mms_inbox_title;
		}else if(viewIndex == R.array.garleza_sms_sms_outbox_title){
			viewIndex = R.array.garleza_sms_mms_outbox_title;
		}else if(viewIndex == R.array.garleza_sms_sms_draft_title){
			viewIndex = R.array.garleza_sms_mms_draft_title;
		}else if(viewIndex == R.array.garleza_sms_sms_sending_title){
			viewIndex = R.array.garleza_sms_mms_sending_title;
		}		
		return viewIndex;
	}
	
	public static int mmstoSmsTitle(int viewIndex){
		if(viewIndex == R.array.garleza_sms_mms_mainbox_title){
			viewIndex = R.array.garleza_sms_sms_mainbox_title;
		}else if(viewIndex == R.array.garleza_sms_mms_inbox_title){
			viewIndex = R.array.garleza_sms_sms_inbox_title;
		}else if(viewIndex == R.array.garleza_sms_mms_outbox_title){
			viewIndex = R.array.garleza_sms_sms_outbox_title;
		}else if(viewIndex == R.array.garleza_sms_mms_draft_title){
			viewIndex = R.array.garleza_sms_sms_draft_title;
		}else if(viewIndex == R.array.garleza_sms_mms_sending_title){
			viewIndex = R.array.garleza_sms_sms_sending_title;
		}
		return viewIndex;
	}
	
    // Maps a message box type to its title array, -1 if unknown
    public static int SmsBoxToMmsTitle(int mType) {
        int category = -1;
        // Type 1 maps to inbox, 2 to outbox, 3 to draft, and both 4 and 6 to sending; type 5, for
        // example, matches no case and returns -1.
        switch (mType) {
            case 1:
                category = R.array.garleza_sms_mms_inbox_title;
                break;
            case 2:
            	category = R.array.garleza_sms_mms_outbox_title;
                break;
            case 3:
            	category = R.array.garleza_sms_mms_draft_title;
                break;
            case 4:
            case 6:
            	category = R.array.garleza_sms_mms_sending_title;
                break;
        }
        return category;
    }

    /**
     * Same mapping into the SMS title arrays, except that only 4 maps to sending, so type 6
     * returns -1 here.
     */
    public static int MmsBoxToSmsTitle(int mType) {
        int category = -1;
        switch (mType) {
            case 1:
                category = R.array.garleza_sms_sms_inbox_title;
                break;
            case 2:
            	category = R.array.garleza_sms_sms_outbox_title;
                break;
            case 3:
            	category = R.array.garleza_sms_sms_draft_title;
                break;
            case 4:
            	category = R.array.garleza_sms_sms_sending_title;
                break;
        }
        return category;
    }
}

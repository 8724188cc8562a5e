package com.garleza.sms.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.sms.R;
import com.garleza.utilities.UtilityBox;

import java.util.Set;

/**
 * SMS helpers: the SMS provider URIs and draft writes, contact names of numbers, and the
 * default-SMS-application check.
 */
public class SmsHelper {

	public enum DISPLAY_MODE {
		SMS,
		MMS
	}

	/**
	 * True when this application is the default SMS application (an unreadable setting counts as
	 * default). Otherwise shows a warning whose YES asks Android to make this app the default.
	 */
	public static boolean launchWarningIfNotDefaultAPplication(final SkeletonActivity activity, FragmentScreen screen) {
		String defaultSmsApplication = Settings.Secure.getString(activity.getContentResolver(), "sms_default_application");
		if (defaultSmsApplication == null || defaultSmsApplication.equals(activity.getPackageName())) {
			return true;
		}
		String[] warning = activity.getResources().getStringArray(R.array.garleza_sms_warning_not_default_sms_app);
		String appName = activity.getString(R.string.garleza_sms_app_name);
		screen.launchContextualMenuScreen(new FragmentScreenScrollYesNo(warning[0].replace("$app_name", appName),
				warning[1].replace("$app_name", appName), new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
				activity.startActivity(intent);
			}
		}));
		return false;
	}

	/**
	 * The contact name of a number; without one, the number formatted for display or spelled out
	 * for speech.
	 */
	public static String getNameByNum(String number, Context context, boolean forDisplay) {
		String name = ContactsHelper.getContactDisplayNameByNumber(context, number);
		if (TextUtils.isEmpty(number) || !name.equals(number)) {
			return name;
		}
		return forDisplay ? UtilityBox.getFormattedNumberToDisplay(context, number) : UtilityBox.explodeNumber(number);
	}

	public static final class MmsSms {
		public static final Uri CONTENT_URI = Telephony.MmsSms.CONTENT_URI;
	}

	public static final class Sms {
		public static final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;

		public static final class Conversations {
			public static final Uri CONTENT_URI = Telephony.Sms.Conversations.CONTENT_URI;
		}

		public static final class Threads {
			public static long getOrCreateThreadId(Context context, Set<String> recipients) {
				return Telephony.Threads.getOrCreateThreadId(context, recipients);
			}
		}

		public static final class Draft {
			public static final Uri CONTENT_URI = Telephony.Sms.Draft.CONTENT_URI;

			/**
			 * Stores a new draft of the thread and returns its URI, or null.
			 */
			public static Uri addMessage(ContentResolver resolver, String address, String body, String subject,
										 long date, long threadId) {
				ContentValues values = new ContentValues(6);
				values.put("address", address);
				values.put("body", body);
				values.put("subject", subject);
				values.put("date", date);
				values.put("read", 1);
				values.put("thread_id", threadId);
				return resolver.insert(CONTENT_URI, values);
			}

			/**
			 * Replaces the body of a stored draft.
			 */
			public static boolean saveMessage(ContentResolver resolver, Uri uri, String body) {
				ContentValues values = new ContentValues(2);
				values.put("body", body);
				values.put("date", System.currentTimeMillis());
				return resolver.update(uri, values, null, null) == 1;
			}
		}
	}
}

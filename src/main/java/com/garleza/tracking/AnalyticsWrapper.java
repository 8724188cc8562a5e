package com.garleza.tracking;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garleza.topbar.TopbarData;
import com.garleza.topbar.TopbarManager;
import com.garleza.utilities.Debug;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's analytics entry point. No analytics back-end is bundled: events, properties and
 * exceptions go to the log only. What the app reads back is kept: the licence type last tracked
 * (getTrackedLicenseType) and the local properties (getLocalProperty).
 */
public final class AnalyticsWrapper {
	private static final String TAG = "Analytics";
	private static final String LOCAL_PROPERTIES = "analytics_local_properties";

	private static volatile LicenseType trackedLicenseType = null;

	private AnalyticsWrapper() {
	}

	public enum TrackerType { Amplitude, GoogleAnalytics }

	public enum ClariaTarget { All, Zoom }

	public enum LicenseType { Free, FreeTrial, Claria, Playstore }

	public enum LocalProperty { WasDefaultHomeBeforeVersion40OrHigher }

	public enum CrashlyticsCustomKey { CurrentActivity, CurrentFragment }

	public enum CrashlyticsGarlezaParamsKey { IsTtsEnabled, CurrentTheme, KeyboardLanguage, InputMethodType }

	public enum Property {
		TotalUsageTime("Total Usage Time"),
		UsageTimeCategory("Usage Time Category"),
		AuthorizedEmail("Authorized Email"),
		LicenseActivationDate("License Activation Date"),
		VoiceEnabled("Voice Enabled"),
		SmsSent("SMS Sent"),
		MailAccounts("Mail Accounts"),
		MailsSent("Mails Sent");

		private final String displayName;

		Property(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	/** A property named at run time, for one target product. */
	public static class CustomProperty {
		private final String name;
		private final ClariaTarget target;

		public CustomProperty(String name, ClariaTarget target) {
			this.name = name;
			this.target = target;
		}

		@Override
		public String toString() {
			return name + " (" + target + ")";
		}
	}

	/** Named values sent with one event. */
	public static class EventProperties {
		public static final String CLARIA_DEVICE_ID = "Claria Device Id";
		public static final String CLARIA_SERIAL = "Claria Serial";

		private final Map<String, String> properties = new LinkedHashMap<String, String>();

		public void addProperty(String name, String value) {
			properties.put(name, value);
		}

		@Override
		public String toString() {
			return properties.toString();
		}
	}

	/** Reports the top bar's connection state and values as crash keys. */
	public static class CrashlyticsTopbarListener implements TopbarManager.TopbarManagerListener {
		public CrashlyticsTopbarListener(Context context) {
		}

		@Override
		public void onConnectionStateChanged(TopbarManager.ConnectionState newState, TopbarManager.ConnectionState oldState) {
			Log.d(TAG, Debug.createMessage("key Topbar=", newState));
		}

		@Override
		public void onValueChanged(TopbarData field, String value) {
			Log.d(TAG, Debug.createMessage("key ", field, "=", value));
		}
	}

	public static void initialize(Application application) {
	}

	public static void trackScreen(Context context, String screenName) {
		Log.d(TAG, Debug.createMessage("screen ", screenName));
	}

	/** category, then action, label and value as given, optionally ending with the tracker. */
	public static void trackEvent(Context context, String category, Object... details) {
		Log.d(TAG, Debug.createMessage("event ", category, " ", java.util.Arrays.toString(details)));
	}

	public static void trackAmplitudeEvent(Context context, String category, EventProperties properties) {
		Log.d(TAG, Debug.createMessage("event ", category, " ", properties));
	}

	public static void trackAmplitudeEvent(Context context, String category, String action, EventProperties properties) {
		Log.d(TAG, Debug.createMessage("event ", category, " ", action, " ", properties));
	}

	public static void trackException(Context context, Throwable throwable) {
		Log.w(TAG, "exception", throwable);
	}

	public static void trackProperty(Context context, Object property, String value) {
		Log.d(TAG, Debug.createMessage("property ", property, "=", value));
	}

	public static void trackIncrementalProperty(Context context, Object property, long increment) {
		Log.d(TAG, Debug.createMessage("property ", property, "+=", increment));
	}

	public static void trackDateProperty(Context context, Property property, long time) {
		Log.d(TAG, Debug.createMessage("property ", property, "=", new java.util.Date(time)));
	}

	public static void trackGarlezaParametersProperties(Context context) {
	}

	public static void updateCrashlyticsCustomKey(Context context, Enum<?> key, String value) {
		Log.d(TAG, Debug.createMessage("key ", key, "=", value));
	}

	public static void updateCrashlyticsGarlezaParamsKeys(Context context) {
	}

	public static void trackCampaignReferrer(Context context, Intent intent) {
		Log.d(TAG, Debug.createMessage("referrer ", intent == null ? null : intent.getStringExtra("referrer")));
	}

	/** Marks the user as having no licence, trial or subscription. */
	public static void trackFreeLicenseTypeProperty(Context context) {
		trackedLicenseType = LicenseType.Free;
		trackProperty(context, "License Type", LicenseType.Free.name());
	}

	/** Marks a valid Play Store subscription; an invalid one or a billing error tracks nothing. */
	public static void trackPlaystoreLicenseInformation(Context context, com.garleza.license.playstore.PlaystoreBillingManager playstoreBillingManager) {
		try {
			if (com.garleza.playstore.ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(playstoreBillingManager)) {
				trackedLicenseType = LicenseType.Playstore;
				trackProperty(context, "License Type", LicenseType.Playstore.name());
			}
		} catch (Exception e) {
			trackException(context, e);
		}
	}

	/** Marks a valid Claria licence. */
	public static void trackClariaLicenseInformation(Context context, com.garleza.server.LicenceManager licenceManager) {
		if (licenceManager.isLicenceValid()) {
			trackedLicenseType = LicenseType.Claria;
			trackProperty(context, "License Type", LicenseType.Claria.name());
		}
	}

	/** Marks a free trial that is under way. */
	public static void trackFreeTrialLicenseInformation(Context context, com.garleza.freetrial.FreeTrialManager freeTrialManager) {
		if (freeTrialManager.getFreeTrialState() == com.garleza.freetrial.FreeTrialState.ON_GOING) {
			trackedLicenseType = LicenseType.FreeTrial;
			trackProperty(context, "License Type", LicenseType.FreeTrial.name());
		}
	}

	/** The licence type last tracked in this process, or null when none was. */
	public static LicenseType getTrackedLicenseType() {
		return trackedLicenseType;
	}

	/** A value kept on this device for the app itself, or null. */
	public static String getLocalProperty(Context context, LocalProperty property) {
		return context.getSharedPreferences(LOCAL_PROPERTIES, Context.MODE_PRIVATE).getString(property.name(), null);
	}
}

/*
 * Holds shared values that the rest of the program reads directly: durations in milliseconds,
 * pairs of package name and fully qualified class name for other apps' activities and services, a
 * keyboard layout enum, and two content URIs for alarm data. Every field is public and static, so
 * no instance is ever needed. None is final, so a value assigned at runtime is seen by every
 * reader in the same process.
 */
package com.garleza.utilities;

import android.net.Uri;

public class GarlezaConstantes {

	/**
	 * Repeat period in milliseconds, the same value as ONE_SECONDE below.
	 */
	public static int DEFAULT_TIMER_REPEAT = 1000;
	
	public static int ONE_SECONDE = 1000;
	/**
	 * Each unit is derived from the one declared before it, so their textual order matters for
	 * static initialization: 1000*60 = 60000 for a minute, 60000*60 = 3600000 for an hour, and
	 * 3600000*24 = 86400000 for a day, which still fits in an int.
	 */
	public static int ONE_MINUTE = ONE_SECONDE*60;
	public static int ONE_HOUR = ONE_MINUTE*60;
	public static int ONE_DAY = ONE_HOUR*24;
	
//package and activity classes
	public static String SMS_PACKAGE_PATH = "com.garleza.sms";
	/**
	 * Each PACKAGE_PATH and CLASS_ACTIVITY_PATH pair gives an application package and the fully
	 * qualified class inside it. These are the two strings an explicit Android component name is
	 * built from.
	 */
	public static String SMS_CLASS_ACTIVITY_PATH="com.garleza.sms.GarlezaSms";
	
	public static String EMAIL_PACKAGE_PATH = "com.garleza.mails";
	public static String EMAIL_CLASS_ACTIVITY_PATH="com.garleza.mails.GarlezaMailActivity";
	
	public static String CONTACT_PACKAGE_PATH = "com.garleza.contacts";
	public static String CONTACT_CLASS_ACTIVITY_PATH="com.garleza.contacts.GarlezaContactsActivity";
	
	public static String OCR_PACKAGE_PATH = "com.garleza.ocrion";
	public static String OCR_CLASS_ACTIVITY_PATH="com.garleza.ocrion.OCRionActivity";
	
	public static String MAGNIFORION_PACKAGE_PATH = "com.garleza.magniforion";
	public static String MAGNIFORION_CLASS_ACTIVITY_PATH="com.garleza.magniforion.MagnifOrionActivity";
	
	public static String COLOR_PACKAGE_PATH = "com.garleza.color";
	public static String COLOR_CLASS_ACTIVITY_PATH="com.garleza.color.GarlezaColor";
	
	public static String LAUNCHER_PACKAGE_PATH = "com.garleza.launcher";
	public static String LAUNCHER_CLASS_ACTIVITY_PATH="com.garleza.launcher.GarlezaLauncher";
	
	public static String LIGHT_PACKAGE_PATH = "com.garleza.light";
	public static String LIGHT_CLASS_ACTIVITY_PATH="com.garleza.light.GarlezaLight";
	
	/**
	 * This is the only pair that points outside com.garleza.
	 */
	public static String GALLERY_PACKAGE_PATH = "com.android.gallery3d";
	public static String GALLERY_CLASS_ACTIVITY_PATH="com.android.gallery3d.app.Gallery";
	
	public static String VOICELINK_PACKAGE_PATH = "com.garleza.voicelink";
	public static String VOICELINK_CLASS_ACTIVITY_PATH="com.garleza.voicelink.activity.VoiceLinkActivity";
	
	public static String CALLLOG_PACKAGE_PATH = "com.garleza.calllog";
	public static String CALLLOG_CLASS_ACTIVITY_PATH="com.garleza.calllog.GarlezaCallLog";
	
	public static String MUSIC_PACKAGE_PATH = "com.garleza.music";
	public static String MUSIC_CLASS_ACTIVITY_PATH="com.garleza.music.GarlezaMusicActivity";
	
	public static String NEWS_PACKAGE_PATH = "com.garleza.news";
	public static String NEWS_CLASS_ACTIVITY_PATH="com.garleza.news.NewsActivity";
	
	public static String BROWSER_PACKAGE_PATH = "com.garleza.browser";
	public static String BROWSER_CLASS_ACTIVITY_PATH="com.garleza.browser.GarlezaBrowserActivity";

	public static String GPS_PACKAGE_PATH = "com.garleza.gps";
	public static String GPS_CLASS_ACTIVITY_PATH="com.garleza.gps.GarlezaGPS";
	
	public static String APPMANAGER_PACKAGE_PATH = "com.garleza.appmanager";
	public static String APPMANAGER_CLASS_ACTIVITY_PATH="com.garleza.appmanager.GarlezaAppManagerActivity";

	public static String PARAMETERS_PACKAGE_PATH = "com.garleza.settings";
	public static String PARAMETERS_CLASS_ACTIVITY_PATH="com.garleza.settings.GarlezaParameters";

	public static String STORE_PACKAGE_PATH = "com.garleza.store";
	public static String STORE_CLASS_ACTIVITY_PATH="com.garleza.store.GarlezaStore";
	
//romapp for dialer
	public static String ROMAPP_DIALER_PACKAGE_PATH = "com.garleza.romapp";
	/**
	 * The four romapp pairs share the same package string and differ only in the class path. The
	 * shutdown entry names a service rather than an activity.
	 */
	public static String ROMAPP_DIALER_CLASS_ACTIVITY_PATH="com.garleza.romapp.dialer.DialerActivity";
	
//romapp for incoming call activity
	public static String ROMAPP_INCOMINGCALL_PACKAGE_PATH = "com.garleza.romapp";
	public static String ROMAPP_INCOMINGCALL_CLASS_ACTIVITY_PATH="com.garleza.romapp.phone.IncomingCallActivity";
	
//romapp for screen shutdown
	public static String ROMAPP_SHUTDOWN_SERVICE_PACKAGE_PATH = "com.garleza.romapp";
	public static String ROMAPP_SHUTDOWN_SERVICE_CLASS_SERVICE_PATH="com.garleza.romapp.shutdown.ScreenShutdownService";
	
//romapp for android power off
	public static String ROMAPP_POWER_OFF_PACKAGE_PATH = "com.garleza.romapp";
	public static String ROMAPP_POWER_OFF_CLASS_ACTIVITY_PATH="com.garleza.romapp.power.PowerOffMenuActivity";

//systemapp settings service
	public static String SYSTEMAPP_PACKAGE_PATH = "com.garleza.systemapp";
	/**
	 * The power-off service class below has no package field of its own. Its class path lies
	 * inside the same package string as SYSTEMAPP_PACKAGE_PATH.
	 */
	public static String SYSTEMAPP_CLASS_SERVICE_PATH="com.garleza.systemapp.SettingsService";
	
//systemapp for android power off
	public static String SYSTEMAPP_CLASS_SERVICE_POWER_OFF_PATH="com.garleza.systemapp.GarlezaPowerOffService";

	/**
	 * Three named keyboard layouts plus DEFAULT. Reordering them changes ordinal() values, from
	 * AZERTY at 0 to DEFAULT at 3, for any caller that stores those numbers.
	 */
	public static enum Keyboard_Type{
		AZERTY,
		QWERTY,
		QWERTZ,
		DEFAULT	
	};
	
	/**
	 * Parsed once when the class is initialized. Both URIs end in the same alarm path but use
	 * different authorities, so a query must pick the provider it means.
	 */
	public static Uri ALARM_PROVIDER_URI = Uri.parse("content://com.garleza.alarm.provider.AlarmsProvider/alarm");
	public static Uri ALARM_PROVIDER_ZOOM_IN_ONE_URI = Uri.parse("content://com.garleza.alarm.provider.AlarmsProviderZoomInOne/alarm");
	
	/**
	 * A bare package name with no class path beside it, unlike the pairs above.
	 */
	public static String ROM_UPDATER_PACKAGE_PATH = "com.garleza.romupdater";
	
    public static String CLARIA_ZOOM_PACKAGE = "com.garleza.main";
    /**
     * A fully qualified service class name with no package field paired to it. CLARIA_ZOOM_PACKAGE
     * above holds a different package string.
     */
    public static String EXTRA_ZOOM_ACCESSIBILITY_SERVICE = "com.garleza.extrazoom.ServiceCaptureEvents";	
}

/*
 * Measures how long tracked apps are in use and accumulates the totals in SharedPreferences. A
 * start call stores the current time for a tracking name in a static map. The matching stop
 * removes it, adds the elapsed milliseconds to that name's stored total, and reports the increment
 * and the total's category label to AnalyticsWrapper. The session methods track the global name,
 * while other names come from a SkeletonActivity and get suffixed keys and name-tagged custom
 * properties. Start times live only in memory, so a stop without an earlier start in the same
 * process does nothing.
 */
package com.garleza.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.SkeletonActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class UsageTimeTracker
{
	/**
	 * A key being present marks a session that is running for that name.
	 */
	private static final        HashMap<String, Long>   APP_START_TIME_MILLIS = new HashMap<String, Long>();
	/**
	 * Memoizes the preference key built for each tracking name.
	 */
	private static final        HashMap<String, String> APP_NAME_TO_PREF_KEY  = new HashMap<String, String>();
	@SuppressWarnings("SpellCheckingInspection")
	private static final String SHAREDPREFS_USAGETIME = "UsageTime";
	private static final String APPNAME_ZOOM = "ClariaZoom";

	public static void notifyStartSession(Context context)
	{
		notifyAppStarted(APPNAME_ZOOM);
	}

	public static void notifyEndSession(Context context)
	{
		notifyAppStopped(context, APPNAME_ZOOM);
	}

	public static void notifyAppStarted(SkeletonActivity activity)
	{
		if (activity != null && activity.getTrackedAppName() != null)
		{
			UsageTimeTracker.notifyAppStarted(activity.getTrackedAppName());
		}
	}

	public static void notifyAppStopped(SkeletonActivity activity)
	{
		if (activity != null && activity.getTrackedAppName() != null)
		{
			UsageTimeTracker.notifyAppStopped(activity, activity.getTrackedAppName());
		}
	}

	/**
	 * MODE_MULTI_PROCESS makes the platform reload the file after another process changes it, so
	 * totals written by other processes are read.
	 */
	private static SharedPreferences getSharedPreferences(Context context)
	{
		//noinspection deprecation
		return context.getSharedPreferences(SHAREDPREFS_USAGETIME, Context.MODE_MULTI_PROCESS);
	}

	private static boolean isGlobalAppName(String appTrackingName)
	{
		return appTrackingName.equals(APPNAME_ZOOM);
	}

	/**
	 * E.g. the global name maps to "TotalUsageTime" and "Notes" maps to "TotalUsageTime-Notes".
	 * The result is cached, so each name's key is built once.
	 */
	private static String getAppPrefName(String appTrackingName)
	{
		String prefName = null;
		if (APP_NAME_TO_PREF_KEY.containsKey(appTrackingName))
		{
			prefName = APP_NAME_TO_PREF_KEY.get(appTrackingName);
		}
		else
		{
			prefName = "TotalUsageTime";

			boolean isGlobalAppName = isGlobalAppName(appTrackingName);
			if (!isGlobalAppName)
			{
				prefName += "-" + appTrackingName;
			}

			APP_NAME_TO_PREF_KEY.put(appTrackingName, prefName);
		}

		String rawPref = prefName;

		return rawPref;
	}

	private static UsageTimeCategory getTotalUsageTimeCategory(Context context)
	{
		return getUsageTimeCategory(context, APPNAME_ZOOM);
	}

	/**
	 * Takes a tracking name rather than a key and converts it here; a missing entry reads as 0.
	 */
	private static long getUsageTime(Context context, String prefName)
	{
		return getSharedPreferences(context).getLong(getAppPrefName(prefName), 0);
	}

	private static UsageTimeCategory getUsageTimeCategory(Context context, String appTrackingName)
	{
		return UsageTimeCategory.getUsageTimeCategory(getUsageTime(context, appTrackingName));
	}

	private static void addUsageTime(Context context, String appTrackingName, long toAdd)
	{
		// Read-modify-write of the stored total. commit writes synchronously, so the category
		// computed below sees the new total. E.g. a stored 50 000 ms plus 20 000 ms gives 70 000
		// ms, reported as "Between 1 and 10 min".
		long totalUsageTime = getUsageTime(context, appTrackingName);
		totalUsageTime += toAdd;
		SharedPreferences.Editor _editor = getSharedPreferences(context).edit();
		_editor.putLong(getAppPrefName(appTrackingName), totalUsageTime);
		_editor.commit();

		// Other names get custom properties whose display name ends in " [name]", targeted at all.
		if (isGlobalAppName(appTrackingName))
		{
			AnalyticsWrapper.trackIncrementalProperty(context, AnalyticsWrapper.Property.TotalUsageTime, toAdd);
			AnalyticsWrapper.trackProperty(context, AnalyticsWrapper.Property.UsageTimeCategory, getTotalUsageTimeCategory(context).getLabel());
		}
		else
		{
			AnalyticsWrapper.trackIncrementalProperty(context, new AnalyticsWrapper.CustomProperty(AnalyticsWrapper.Property.TotalUsageTime.getDisplayName() + " [" + appTrackingName + "]", AnalyticsWrapper.ClariaTarget.All), toAdd);
			AnalyticsWrapper.trackProperty(context, new AnalyticsWrapper.CustomProperty(AnalyticsWrapper.Property.UsageTimeCategory.getDisplayName() + " [" + appTrackingName + "]", AnalyticsWrapper.ClariaTarget.All), getUsageTimeCategory(context, appTrackingName).getLabel());
		}
	}

	private static void notifyAppStarted(String appTrackingName)
	{
		// A second start while a session is running keeps the first start time.
		if (!APP_START_TIME_MILLIS.containsKey(appTrackingName))
		{
			APP_START_TIME_MILLIS.put(appTrackingName, System.currentTimeMillis());
		}
	}

	private static void notifyAppStopped(Context context, String appTrackingName)
	{
		if (APP_START_TIME_MILLIS.containsKey(appTrackingName))
		{
			Long startAppTimeMillis = APP_START_TIME_MILLIS.get(appTrackingName);
			if (startAppTimeMillis != null)
			{
				Long stopAppTimeMillis = System.currentTimeMillis();
				long durationMs = stopAppTimeMillis - startAppTimeMillis;
				// The entry is removed before saving, so a repeated stop adds nothing.
				APP_START_TIME_MILLIS.remove(appTrackingName);
				addUsageTime(context, appTrackingName, durationMs);
			}
		}
	}

	/**
	 * Buckets a total in milliseconds. Neighbouring categories share their boundary value, and the
	 * first match in declaration order wins. E.g. exactly 60 000 ms matches LessThan1Minute, and
	 * 60 001 ms falls in Between1And10Minutes.
	 */
	public enum UsageTimeCategory
	{
		LessThan1Minute(0L, TimeUnit.MINUTES.toMillis(1L), "Less than 1 min"),
		Between1And10Minutes(TimeUnit.MINUTES.toMillis(1L), TimeUnit.MINUTES.toMillis(10L), "Between 1 and 10 min"),
		Between10MinutesAnd1Hour(TimeUnit.MINUTES.toMillis(10L), TimeUnit.HOURS.toMillis(1L), "Between 10 min and 1 hour"),
		Between1HourAnd1Day(TimeUnit.HOURS.toMillis(1L), TimeUnit.DAYS.toMillis(1L), "Between 1 hour and 1 day"),
		MoreThan1Day(TimeUnit.DAYS.toMillis(1L), Long.MAX_VALUE, "More than 1 day");

		private long   minUsageTime = -1L;
		private long   maxUsageTime = -1L;
		private String label        = "";

		UsageTimeCategory(long minUsageTime, long maxUsageTime, String label)
		{
			this.minUsageTime = minUsageTime;
			this.maxUsageTime = maxUsageTime;
			this.label = label;
		}

		// A negative bound means that side is unbounded; both bounds are inclusive
		public boolean isInRange(long usageTime)
		{
			boolean isInMinRange = !(this.minUsageTime >= 0L && usageTime < this.minUsageTime);
			boolean isInMaxRange = !(this.maxUsageTime >= 0L && usageTime > this.maxUsageTime);
			return isInMinRange && isInMaxRange;
		}

		public String getLabel()
		{
			return this.label;
		}

		public static UsageTimeCategory getUsageTimeCategory(long usageTime)
		{
			for (UsageTimeCategory category : values())
			{
				if (category.isInRange(usageTime))
				{
					return category;
				}
			}
			// Only a negative total gets here, since every category's minimum is zero or more;
			// such a total counts as under a minute.
			return LessThan1Minute;
		}
	}
}

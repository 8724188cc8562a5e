package com.garleza.display.topbar.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.customComponents.GarlezaKeyTextView;
import com.garleza.display.FragmentSkeleton;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.topbar.TopbarData;
import com.garleza.topbar.TopbarData.Type;
import com.garleza.topbar.TopbarManager;
import com.garleza.topbar.TopbarManager.ConnectionState;
import com.garleza.topbar.TopbarManager.TopbarManagerListener;
import com.garleza.utilities.GarlezaKeyboardTheme;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * A fragment that displays the topbar, either in a small or in a large form.
 * 
 * <h1>Notes :</h1>
 * <b>
 * All images are expected to follow the "images0" ... "images4" convention for the signal strength,<br/>
 * and the "wifi_0" ... "wifi_4" for the wi fi signal strength.
 * </b>
 * 
 */
public class FragmentTopbar extends FragmentSkeleton
{
	private static final String TAG = FragmentTopbar.class.getSimpleName();

	// Signal levels and associated icons
	private static final int[] SIGNAL_LEVEL_ICONS = new int[] { R.drawable.images0, R.drawable.images1,
			R.drawable.images2, R.drawable.images3, R.drawable.images4 };

	// Wifi levels and associated icons
	private static final int[] WIFI_LEVEL_ICONS = new int[] { R.drawable.wifi_0, R.drawable.wifi_1,
			R.drawable.wifi_2, R.drawable.wifi_3, R.drawable.wifi_4 };

	/**
	 * The possible types of topbar.
	 * 
	 */
	public enum TopbarType
	{
		SMALL, LARGE
	}

	private TopbarManager topbarManager = null;
	private TopbarManagerListener topbarManagerListener = null;
	/**
	 * This holds the last raw string received for each data key. All displays, speech and braille
	 * read from it.
	 */
	private HashMap<TopbarData, String> dataValues = new HashMap<TopbarData, String>();

	/*
	 * Views
	 */
	private FrameLayout viewContainer = null;

	// small topbar views
	private LinearLayout smallTopbarContainer = null;
	private ImageView smallTopbarBattery = null;
	private ImageView smallTopbarBluetooth = null;
	private ImageView smallTopbarAlarm = null;
	private TextView smallTopbarClock = null;
	private ImageView smallTopbarRingerMode = null;
	private ImageView smallTopbarGps = null;
	private ImageView smallTopbarSignal = null;
	private TextView smallTopbarNetwork = null;
	private ImageView smallTopbarNetworkIcon = null;

	// big topbar views
	private RelativeLayout largeTopbarContainer = null;
	private ListView largeTopbarListView = null;
	private LargeTopbarAdapter largeTopbarAdapter = null;
	private GarlezaKeyTextView largeTopbarCloseButton = null;

	private TopbarType topbarType = TopbarType.SMALL;
	private int backgroundColor = Color.BLACK;
	private int foregroundColor = Color.YELLOW;
	private int topColor = Color.BLACK;
	private float keyboardTextSize = GarlezaParameters.DEFAULT.ZOOM_KEYBOARD_TEXTSIZE;
	protected String currentTheme = null;

	/*
	 * Fragment cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		topbarManagerListener = new FragmentTopbarManagerListener();
		// The manager is created once per fragment instance, not per view. It and dataValues
		// survive view recreation, so a new view can be filled from the cached values.
		topbarManager = new TopbarManager(parent, topbarManagerListener);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		resetViews();
		topbarType = TopbarType.SMALL;

		// view initialisation
		viewContainer = (FrameLayout) inflater.inflate(R.layout.layout_topbar, null);
		viewContainer.setLayoutTransition(GarlezaThemeUtils.getDefaultLayoutTransition());

		// small topbar initialisation
		smallTopbarContainer = (LinearLayout) viewContainer.findViewById(R.id.lib_topbar_small_container);
		// Tapping anywhere on the small topbar switches to the large one.
		smallTopbarContainer.setOnClickListener(new ChangeTopbarButtonListener(TopbarType.LARGE)); // sets 'change topbar button'
		smallTopbarBattery = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_battery);
		smallTopbarBluetooth = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_bluetooth);
		smallTopbarAlarm = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_alarm);
		smallTopbarClock = (TextView) viewContainer.findViewById(R.id.lib_topbar_small_clock);
		smallTopbarRingerMode = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_ringermode);
		smallTopbarGps = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_gps);
		smallTopbarSignal = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_signal);
		smallTopbarNetwork = (TextView) viewContainer.findViewById(R.id.lib_topbar_small_network);
		smallTopbarNetworkIcon = (ImageView) viewContainer.findViewById(R.id.lib_topbar_small_networkicon);

		// Colors are applied before initViews so that the first values are drawn with the current
		// theme.
		refreshThemeColors();

		// initialise views with last datas
		initViews();

		return viewContainer;
	}

	/**
	 * Refreshes the views with the values from {@link FragmentTopbar#dataValues}.
	 */
	protected void initViews()
	{
		// This does nothing until the fragment has a view and at least one value has arrived.
		if(viewContainer != null && dataValues.size() > 0)
		{
			Iterator<Entry<TopbarData, String>> iterator = dataValues.entrySet().iterator();
			Entry<TopbarData, String> entry;

			while(iterator.hasNext())
			{
				entry = iterator.next();
				// Re-dispatching an entry stores its value again under the same key. For a
				// HashMap, putting an existing key is not a structural change, so this iteration
				// does not throw ConcurrentModificationException.
				handleDataChanged(entry.getKey());
			}
		}
	}

	/**
	 * Resets the view references.
	 */
	protected void resetViews()
	{
		// small topbar views reset
		viewContainer = null;

		smallTopbarContainer = null;
		smallTopbarBattery = null;
		smallTopbarBluetooth = null;
		smallTopbarAlarm = null;
		smallTopbarClock = null;
		smallTopbarRingerMode = null;
		smallTopbarGps = null;
		smallTopbarSignal = null;
		smallTopbarNetwork = null;
		smallTopbarNetworkIcon = null;

		// big topbar view reset
		destroyLargeTopbarView();
	}

	/**
	 * Builds the {@link FragmentTopbar#largeTopbarContainer} view.
	 */
	protected void buildLargeTopbarView()
	{
		// Any existing large view is removed first, so at most one is ever attached to
		// viewContainer.
		destroyLargeTopbarView();

		if(viewContainer != null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			largeTopbarContainer = (RelativeLayout) layoutInflater.inflate(R.layout.layout_topbar_large,
					null);
			largeTopbarListView = (ListView) largeTopbarContainer
					.findViewById(R.id.lib_topbar_large_listview);
			largeTopbarAdapter = new LargeTopbarAdapter();
			largeTopbarListView.setAdapter(largeTopbarAdapter);

			largeTopbarCloseButton = (GarlezaKeyTextView) largeTopbarContainer
					.findViewById(R.id.lib_topbar_large_close_button);
			largeTopbarCloseButton.setAdjustInLandscape(false);
			// The close button switches back to the small topbar, which destroys this view.
			largeTopbarCloseButton.setOnClickListener(new ChangeTopbarButtonListener(TopbarType.SMALL));

			refreshLargeTopbarThemeColors();

			largeTopbarContainer.setVisibility(View.VISIBLE);
			// As the later child of the FrameLayout, the large topbar is drawn above the small
			// one, which is hidden when switching.
			viewContainer.addView(largeTopbarContainer);
		}
	}

	/**
	 * Destroys the {@link FragmentTopbar#largeTopbarContainer} view.
	 */
	protected void destroyLargeTopbarView()
	{
		if(viewContainer != null && largeTopbarContainer != null)
		{
			// remove listener as risk of leak
			if(largeTopbarListView != null)
			{
				largeTopbarListView.setAdapter(null);
			}
			largeTopbarListView = null;

			largeTopbarAdapter = null;
			if(largeTopbarCloseButton != null)
			{
				largeTopbarCloseButton.setOnClickListener(null);
			}
			largeTopbarCloseButton = null;

			largeTopbarContainer.removeAllViews();
			viewContainer.removeView(largeTopbarContainer);
			largeTopbarContainer = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// The manager is created in onCreate, so it is released here, once per fragment instance.
		if(topbarManager != null)
		{
			topbarManager.release();
		}
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		if(topbarManager != null)
		{
			topbarManager.resume();
		}
		super.onResume();
	}

	@Override
	public void onPause()
	{
		if(topbarManager != null)
		{
			topbarManager.pause();
		}
		super.onPause();
	}

	/**
	 * Returns the currently displayed {@link TopbarType}.
	 * 
	 * @return The currently displayed {@link TopbarType}.
	 */
	public TopbarType getType()
	{
		return topbarType;
	}

	/**
	 * Changes the currently displayed topbar if the given type differs from the current one.
	 * 
	 * @param type
	 *            The new topbar type to display.
	 */
	public void changeTopbarType(TopbarType type)
	{
		// This is a no-op before the views exist or when the type is unchanged. In those cases
		// topbarType is not updated.
		if(smallTopbarContainer != null && viewContainer != null && topbarType != type)
		{
			topbarType = type;

			switch(type)
			{
				case LARGE:
					smallTopbarContainer.setVisibility(View.GONE);
					buildLargeTopbarView();
					parent.readTopbarInfo();
					break;

				case SMALL:
					smallTopbarContainer.setVisibility(View.VISIBLE);
					destroyLargeTopbarView();
					break;
			}

			// bringToFront changes the topbar container's z-order within its parent. The layout
			// request and invalidate then make the change visible.
			View mainView = parent.findViewById(R.id.viewContainer);
			View parentView = parent.findViewById(R.id.viewContainerTopbar);

			if(mainView != null && parentView != null)
			{
				parentView.bringToFront();
				mainView.requestLayout();
				mainView.invalidate();
			}
		}
	}

	/**
	 * Creates all infos in a String for TTS (text to speech) reading.
	 * The values can be localized by the {@link R.string#t2s_topbar_airplane_mode_enabled} string for example.
	 * 
	 * @see R.string#t2s_topbar_airplane_mode_enabled
	 * @see R.string#sim_absent
	 * @see R.string#t2s_topbar_wifi
	 * @see R.string#t2s_topbar_network_strength
	 * @see R.string#t2s_topbar_network_type_and_strength
	 * @see R.string#t2s_topbar_percent
	 * @see R.array#t2s_topbar_charging
	 * @see R.string#t2s_topbar_bluetooth_connected
	 * @see R.string#t2s_topbar_gps
	 * 
	 * @return A String containing all informations.
	 */
	public String buildTextToSpeechInfos()
	{
		StringBuilder infosBuilder = new StringBuilder();

		// airplane mode
		boolean isAirplaneMode = getBooleanDataValue(TopbarData.AirplaneMode);
		if(isAirplaneMode)
		{
			infosBuilder.append(getResources().getString(R.string.t2s_topbar_airplane_mode_enabled));
		}

		// separator
		if(infosBuilder.length() > 0)
		{
			infosBuilder.append(",");
		}

		// SIM absent
		boolean isSimAbsent = isSimAbsent();

		// telephony/sim
		if(UtilityBox.hasTelephony(parent))
		{
			if(isSimAbsent)
			{
				infosBuilder.append(" ");
				infosBuilder.append(getResources().getString(R.string.sim_absent));
			}

			// separator
			if(infosBuilder.length() > 0)
			{
				infosBuilder.append(",");
			}
		}

		boolean isWifiActive = isWifiActive();
		int signalLevel = getIntDataValue(TopbarData.SignalLevel);
		// The maximum spoken level is the icon count, 5.
		int maxSignalLevel = SIGNAL_LEVEL_ICONS.length;

		// wifi
		if(isWifiActive)
		{
			infosBuilder.append(" ");
			infosBuilder.append(getResources().getString(R.string.t2s_topbar_wifi, getWifiLevel(),
					getMaxWifiLevel()));

			// separator
			infosBuilder.append(", ");

			// After the wifi level, the cellular strength is added only when not in airplane mode
			// and a SIM is present.
			if(!isAirplaneMode && !isSimAbsent)
			{
				// add signal strength infos
				infosBuilder.append(getResources().getString(R.string.t2s_topbar_network_strength,
						signalLevel, maxSignalLevel));
			}
		}
		// network
		else
		{
			NetworkTextOrIcon network = getCorrectNetworkTextOrIcon();
			// With no wifi, network details are spoken only when a NetworkText is available and
			// the phone is neither in airplane mode nor without a SIM.
			if(!isAirplaneMode && !isSimAbsent && network != null && network instanceof NetworkText)
			{
				NetworkText networkText = (NetworkText) network;
				infosBuilder.append(" ");

				// get network type text
				String networkType = networkText.getValue(getResources())[1];

				if(networkText.getResId() == R.array.topbar_networktype_none)
				{
					// no network type found -> just add signal strength infos
					infosBuilder.append(getResources().getString(R.string.t2s_topbar_network_strength,
							signalLevel, maxSignalLevel));
				}
				else
				{
					// network type found -> add network type and signal strength infos
					infosBuilder.append(getResources().getString(
							R.string.t2s_topbar_network_type_and_strength, networkType, signalLevel,
							maxSignalLevel));
				}
			}
		}

		// battery
		int batteryLevel = getIntDataValue(TopbarData.BatteryLevel);
		boolean isBatteryCharging = getIntDataValue(TopbarData.BatteryState) == BatteryManager.BATTERY_STATUS_CHARGING;
		// separator
		infosBuilder.append(", ");
		infosBuilder.append(getResources().getString(R.string.t2s_topbar_percent, batteryLevel));
		if(isBatteryCharging)
		{
			// separator
			infosBuilder.append(" ");
			// The charging array must hold at least two entries, because index 1 is the spoken
			// form.
			infosBuilder.append(getResources().getStringArray(R.array.t2s_topbar_charging)[1]);
		}

		// bluetooth
		boolean isBluetoothEnabled = getBooleanDataValue(TopbarData.BluetoothEnabled);
		if(isBluetoothEnabled)
		{
			// separator
			infosBuilder.append(", ");
			infosBuilder.append(getResources().getString(R.string.t2s_topbar_bluetooth_connected));
		}

		// gps
		boolean isGpsEnabled = getBooleanDataValue(TopbarData.GpsState);
		if(isGpsEnabled)
		{
			// separator
			infosBuilder.append(", ");
			infosBuilder.append(getResources().getString(R.string.t2s_topbar_gps));
		}

		// network operator
		String networkOperator = getStringDataValue(TopbarData.NetworkOperator);
		if(networkOperator != null)
		{
			// separator
			infosBuilder.append(", ");
			infosBuilder.append(networkOperator);
		}

		// trim removes the leading space left when the first appended item began with one.
		return infosBuilder.toString().trim();
	}

	/**
	 * Creates all infos in a String for braille reading.
	 * 
	 * @see R.string#braille_topbar_network_airplane
	 * @see R.string#braille_topbar_network_nosim
	 * @see R.string#braille_topbar_wifi
	 * @see R.string#braille_topbar_network
	 * @see R.string#braille_topbar_battery_charging
	 * @see R.string#braille_topbar_bluetooth
	 * @see R.string#braille_topbar_on
	 * @see R.string#braille_topbar_off
	 * @see R.string#braille_topbar_gps
	 * 
	 * @return A String containing all informations.
	 */
	public String buildBrailleInfos()
	{
		StringBuilder infosBuilder = new StringBuilder();

		// airplane mode
		boolean isAirplaneMode = getBooleanDataValue(TopbarData.AirplaneMode);
		if(isAirplaneMode)
		{
			infosBuilder.append(getResources().getString(R.string.braille_topbar_network_airplane));
		}

		// separator
		if(infosBuilder.length() > 0)
		{
			infosBuilder.append(" -");
		}

		// SIM absent
		boolean isSimAbsent = isSimAbsent();
		if(isSimAbsent)
		{
			infosBuilder.append(" ");
			infosBuilder.append(getResources().getString(R.string.braille_topbar_network_nosim));
		}

		// separator
		if(infosBuilder.length() > 0)
		{
			infosBuilder.append(" -");
		}

		boolean isWifiActive = isWifiActive();
		int signalLevel = getIntDataValue(TopbarData.SignalLevel);
		int maxSignalLevel = SIGNAL_LEVEL_ICONS.length;

		// wifi
		if(isWifiActive)
		{
			infosBuilder.append(" ");
			infosBuilder.append(getResources().getString(R.string.braille_topbar_wifi));
			infosBuilder.append(" ");

			// wifi signal strength infos
			infosBuilder.append(getWifiLevel());
			infosBuilder.append("/");
			infosBuilder.append(getMaxWifiLevel());

			// ssid
			String wifiSsid = getStringDataValue(TopbarData.WifiSsid);
			if(wifiSsid != null)
			{
				infosBuilder.append(" (");
				infosBuilder.append(wifiSsid);
				infosBuilder.append(")");
			}

			// separator
			infosBuilder.append(" - ");
			infosBuilder.append(getResources().getString(R.string.braille_topbar_network));
			infosBuilder.append(" ");

			// signal strength infos
			infosBuilder.append(signalLevel);
			infosBuilder.append("/");
			infosBuilder.append(maxSignalLevel);
		}
		// network
		else
		{
			NetworkTextOrIcon network = getCorrectNetworkTextOrIcon();

			// separator
			infosBuilder.append(" - ");
			infosBuilder.append(getResources().getString(R.string.braille_topbar_network));
			infosBuilder.append(" ");

			// The operator name is shown only alongside a known network type. Otherwise the raw
			// signal level out of 5 is written.
			if(network != null && network instanceof NetworkText
					&& network.getResId() != R.array.topbar_networktype_none)
			{
				NetworkText networkText = (NetworkText) network;

				// get network type text
				infosBuilder.append(networkText.getValue(getResources())[0]);
				infosBuilder.append(" (");
				infosBuilder.append(getStringDataValue(TopbarData.NetworkOperator));
				infosBuilder.append(")");
			}
			else
			{
				// no network type found -> just add signal strength infos
				infosBuilder.append(signalLevel);
				infosBuilder.append("/");
				infosBuilder.append(maxSignalLevel);
			}
		}

		// separator
		infosBuilder.append(" - ");

		// battery
		int batteryLevel = getIntDataValue(TopbarData.BatteryLevel);
		infosBuilder.append(batteryLevel);
		infosBuilder.append("%");

		boolean isBatteryCharging = getIntDataValue(TopbarData.BatteryState) == BatteryManager.BATTERY_STATUS_CHARGING;
		if(isBatteryCharging)
		{
			infosBuilder.append(" ");
			infosBuilder.append(getResources().getString(R.string.braille_topbar_battery_charging));
		}

		// separator
		infosBuilder.append(" - ");

		// bluetooth
		boolean isBluetoothEnabled = getBooleanDataValue(TopbarData.BluetoothEnabled);
		infosBuilder.append(getResources().getString(R.string.braille_topbar_bluetooth));
		infosBuilder.append(" ");
		if(isBluetoothEnabled)
		{
			infosBuilder.append(getResources().getString(R.string.braille_topbar_on));
		}
		else
		{
			infosBuilder.append(getResources().getString(R.string.braille_topbar_off));
		}
		// separator
		infosBuilder.append(" - ");

		// gps
		boolean isGpsEnabled = getBooleanDataValue(TopbarData.GpsState);
		infosBuilder.append(getResources().getString(R.string.braille_topbar_gps));
		infosBuilder.append(" ");
		if(isGpsEnabled)
		{
			infosBuilder.append(getResources().getString(R.string.braille_topbar_on));
		}
		else
		{
			infosBuilder.append(getResources().getString(R.string.braille_topbar_off));
		}

		return infosBuilder.toString().trim();
	}

	/**
	 * Returns the associated data value, taking it in the {@link FragmentTopbar#dataValues}.
	 * 
	 * @param data The {@link TopbarData} associated data.
	 * @return The object value of the associated data, or {@code null}.
	 */
	protected Object getDataValue(TopbarData data)
	{
		// A key that was never received gives null, which the typed getters below turn into null,
		// 0 or false.
		return dataValues.containsKey(data) ? data.getObjectValue(dataValues.get(data)) : null;
	}

	/**
	 * Returns the associated data value, taking it in the {@link FragmentTopbar#dataValues}.
	 * 
	 * @param data The {@link TopbarData} associated data.
	 * @return The {@code String} representation of the associated data, or {@code null}.
	 * @see TopbarData#getObjectValue(String)
	 */
	protected String getStringDataValue(TopbarData data)
	{
		Object value = getDataValue(data);
		// The type check guards the cast. A key whose declared type is not String gives null
		// rather than a ClassCastException.
		value = value != null && data.getType() == Type.String ? (String) value : null;
		return (String) value;
	}

	/**
	 * Returns the associated data value, taking it in the {@link FragmentTopbar#dataValues}.
	 * 
	 * @param data The {@link TopbarData} associated data.
	 * @return The integer representation of the associated data, or {@code 0}.
	 * @see TopbarData#getObjectValue(String)
	 */
	protected int getIntDataValue(TopbarData data)
	{
		Object value = getDataValue(data);
		// This relies on getObjectValue returning an Integer for Type.Integer keys. Any other type
		// gives 0.
		return  value != null && data.getType() == Type.Integer ? (int) value : 0;
	}

	/**
	 * Returns the associated data value, taking it in the {@link FragmentTopbar#dataValues}.
	 * 
	 * @param data The {@link TopbarData} associated data.
	 * @return The {@code boolean} representation of the associated data, or {@code false}.
	 * @see TopbarData#getObjectValue(String)
	 */
	protected boolean getBooleanDataValue(TopbarData data)
	{
		Object value = getDataValue(data);
		// This relies on getObjectValue returning a Boolean for Type.Boolean keys. Any other type
		// gives false.
		return value != null && data.getType() == Type.Boolean ? (boolean) value : false;
	}

	/**
	 * Checks if the active network is wifi.
	 * 
	 * @return {@code true} if the active network is wifi, {@code false} otherwise.
	 */
	protected boolean isWifiActive()
	{
		int activeNetwork = getIntDataValue(TopbarData.ActiveNetworkType);
		// A missing ActiveNetworkType reads as 0, which is ConnectivityManager.TYPE_MOBILE, not
		// TYPE_WIFI. No data therefore means "not on wifi".
		return activeNetwork == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Checks if the sim card is absent or in an unknown state.
	 * 
	 * @return {@code true} if the sim card is absent or in an unknown state, {@code false} otherwise.
	 */
	protected boolean isSimAbsent()
	{
		// A missing SimState reads as 0, which is SIM_STATE_UNKNOWN. Until the first value
		// arrives, the SIM is therefore treated as absent.
		int simState = getIntDataValue(TopbarData.SimState);
		return simState == TelephonyManager.SIM_STATE_ABSENT
				|| simState == TelephonyManager.SIM_STATE_UNKNOWN;
	}

	/**
	 * Returns the correct telephony signal icon resource id to display.
	 * 
	 * @return The correct telephony signal icon resource id to display.
	 */
	protected int getCorrectTelephonyIcon()
	{
		// A device that is not in airplane mode and has no telephony keeps the transparent pixel,
		// so the signal view shows nothing.
		int defaultIconIndex = R.drawable.transparent_pixel;

		// airplane mode
		boolean isAirplaneMode = getBooleanDataValue(TopbarData.AirplaneMode);
		if(isAirplaneMode)
		{
			defaultIconIndex = R.drawable.airplane;
		}
		// telephony
		else
		{
			// has telephony ?
			if(UtilityBox.hasTelephony(getActivity().getApplicationContext()))
			{
				// sim absent ?
				boolean isSimAbsent = isSimAbsent();
				if(isSimAbsent)
				{
					defaultIconIndex = R.drawable.no_sim;

				}
				else
				{
					int signalLevel = getIntDataValue(TopbarData.SignalLevel);

					// correct range ?
					if(signalLevel >= 0 && signalLevel < SIGNAL_LEVEL_ICONS.length)
					{
						defaultIconIndex = SIGNAL_LEVEL_ICONS[signalLevel];
					}
					else
					{
						defaultIconIndex = SIGNAL_LEVEL_ICONS[0];
					}
				}
			}
		}

		return defaultIconIndex;
	}

	/**
	 * Returns the correct level of wifi wave to display.
	 * 
	 * @see WifiManager#calculateSignalLevel(int, int)
	 *      
	 * @return The correct level of wifi wave to display.
	 */
	protected int getWifiLevel()
	{
		// calculateSignalLevel returns a level from 0 to numLevels - 1, here 0 to 4, one per wifi
		// icon. A missing RSSI reads as 0 dBm, which is above the strong end of the scale and
		// yields the top level.
		return WifiManager.calculateSignalLevel(getIntDataValue(TopbarData.WifiRssiLevel), getMaxWifiLevel());
	}

	/**
	 * Returns the maximum level of wifi wave that can be displayed.
	 * 
	 * @return The maximum level of wifi wave that can be displayed.
	 */
	protected int getMaxWifiLevel()
	{
		return WIFI_LEVEL_ICONS.length;
	}

	/**
	 * Returns the correct network icon or text resource id to display.
	 * 
	 * @return The correct network icon or text resource id, or {@code null}.
	 */
	protected NetworkTextOrIcon getCorrectNetworkTextOrIcon()
	{
		NetworkTextOrIcon network = null;
		boolean isWifiActive = isWifiActive();
		int wifiLevel = -1;
		int networkText = -1;
		boolean isAirplaneMode = getBooleanDataValue(TopbarData.AirplaneMode);

		// wifi
		if(isWifiActive)
		{
			wifiLevel = getWifiLevel();

			if(wifiLevel >= 0 && wifiLevel < WIFI_LEVEL_ICONS.length)
			{
				network = new NetworkIcon(WIFI_LEVEL_ICONS[wifiLevel]);
			}
		}
		// airplane mode
		else if(isAirplaneMode)
		{
			// In airplane mode, with no wifi, the network label is the "none" entry.
			networkText = R.array.topbar_networktype_none;
		}
		// others
		else
		{
			int networkType = getIntDataValue(TopbarData.NetworkType);

			// Any type not listed here maps to the "none" array. This includes
			// NETWORK_TYPE_UNKNOWN (0), which is also what a missing NetworkType reads as. The
			// speech and braille builders recognise this case by its resource id.
			switch(networkType)
			{
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkText = R.array.topbar_networktype_edge;
					break;

				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkText = R.array.topbar_networktype_cdma;
					break;

				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkText = R.array.topbar_networktype_gprs;
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					networkText = R.array.topbar_networktype_4g;
					break;

				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkText = R.array.topbar_networktype_hspa;
					break;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkText = R.array.topbar_networktype_iden;
					break;

				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkText = R.array.topbar_networktype_3g;
					break;

				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkText = R.array.topbar_networktype_3gplus;
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkText = R.array.topbar_networktype_2g;
					break;

				default:
					networkText = R.array.topbar_networktype_none;
			}
		}

		// This returns null only when wifi is active and the level falls outside the wifi icon
		// range. Otherwise the result is always a NetworkText or a NetworkIcon.
		if(network == null && networkText != -1)
		{
			network = new NetworkText(networkText);
		}

		return network;
	}

	/**
	 * Returns the correct battery icon resource id to display.
	 * 
	 * @return The correct battery icon resource id to display.
	 */
	protected int getBatteryIcon()
	{
		int batteryState = getIntDataValue(TopbarData.BatteryState);
		// A full battery also shows the charging icon here. The speech and braille texts, by
		// contrast, mention charging only for BATTERY_STATUS_CHARGING.
		Boolean isBatteryCharging = batteryState == BatteryManager.BATTERY_STATUS_CHARGING || batteryState == BatteryManager.BATTERY_STATUS_FULL;
		Integer batteryLevel = getIntDataValue(TopbarData.BatteryLevel);
		int iconResId = -1;

		if(isBatteryCharging != null && batteryLevel != null)
		{
			// The percentage maps to icons as follows: 80 and up gives 100, 60–79 gives 75, 40–59
			// gives 50, 20–39 gives 25, and below 20 gives 0. For example, 65 shows the 75 icon. A
			// missing level reads as 0 and shows the empty icon.
			if(batteryLevel >= 80)
			{
				if(isBatteryCharging)
				{
					iconResId = R.drawable.battery_level_charging_100;
				}
				else
				{
					iconResId = R.drawable.battery_level_100;
				}
			}
			else if(batteryLevel >= 60)
			{
				if(isBatteryCharging)
				{
					iconResId = R.drawable.battery_level_charging_75;
				}
				else
				{
					iconResId = R.drawable.battery_level_75;
				}
			}
			else if(batteryLevel >= 40)
			{
				if(isBatteryCharging)
				{
					iconResId = R.drawable.battery_level_charging_50;
				}
				else
				{
					iconResId = R.drawable.battery_level_50;
				}
			}
			else if(batteryLevel >= 20)
			{
				if(isBatteryCharging)
				{
					iconResId = R.drawable.battery_level_charging_25;
				}
				else
				{
					iconResId = R.drawable.battery_level_25;
				}
			}
			else
			{
				if(isBatteryCharging)
				{
					iconResId = R.drawable.battery_level_charging_0;
				}
				else
				{
					iconResId = R.drawable.battery_level_0;
				}
			}
		}

		return iconResId;
	}

	/**
	 * Returns the correct ringer mode icon resource id to display.
	 * 
	 * @return The correct ringer mode icon resource id to display.
	 */
	protected int getRingerIcon()
	{
		int ringerMode = getIntDataValue(TopbarData.RingerMode);
		int iconResId;

		switch(ringerMode)
		{
			// vibrate
			case AudioManager.RINGER_MODE_VIBRATE:
				iconResId = R.drawable.vibrate;
				break;

			// silent
			case AudioManager.RINGER_MODE_SILENT:
				iconResId = R.drawable.silent;
				break;

			// normal
			default:
			case AudioManager.RINGER_MODE_NORMAL:
				iconResId = R.drawable.speaker;
				break;
		}

		return iconResId;
	}

	/**
	 * Handles data change by calling dedicated handle methods.
	 * 
	 * @param data
	 *            The data to handle changes for.
	 */
	protected void handleDataChanged(TopbarData data)
	{
		handleDataChanged(data, dataValues.get(data));
	}

	/**
	 * Handles data change by calling dedicated handle methods.
	 * 
	 * @param data
	 *            The data to handle changes for.
	 * @param value
	 *            The value for the data.
	 */
	protected void handleDataChanged(TopbarData data, String value)
	{
		// The value is stored before dispatching because every handler below reads through
		// dataValues with the get*DataValue helpers. The handlers never read the value argument.
		dataValues.put(data, value);

		// ask the large topbar adapter to refresh its views so that they have the new images on the screen
		if(largeTopbarAdapter != null)
		{
			largeTopbarAdapter.notifyDataSetChanged();
		}

		switch(data)
		{
			case Time:
			case TimeShort:
			case Date:
				handleTimeChanged();
				break;

			case BatteryState:
			case BatteryLevel:
				handleBatteryChanged();
				break;

			case AlarmState:
				handleAlarmChanged();
				break;

			case SignalLevel:
			case SimState:
				handleTelephonyChanged();
				break;

			case AirplaneMode:
			case DataState:
			case ActiveNetworkType:
			case NetworkType:
			case NetworkOperator:
			case WifiState:
			case WifiSsid:
			case WifiRssiLevel:
				handleNetworkChanged();
				break;

			case BluetoothState:
			case BluetoothEnabled:
				handleBluetoothChanged();
				break;

			case GpsState:
				handleGpsChanged();
				break;

			case RingerMode:
				handleRingerModeChanged();
				break;
		}
	}

	/**
	 * Handles time change.
	 */
	protected void handleTimeChanged()
	{
		if(smallTopbarClock != null)
		{
			smallTopbarClock.setText(getStringDataValue(TopbarData.TimeShort));
		}
	}

	/**
	 * Handles battery change.
	 */
	protected void handleBatteryChanged()
	{
		int iconResId = getBatteryIcon();

		// -1 is the "no icon" value from getBatteryIcon. When it is returned, the current image is
		// left as it is.
		if(iconResId != -1 && smallTopbarBattery != null)
		{
			smallTopbarBattery.setImageResource(iconResId);
		}
	}

	/**
	 * Handles telephony/signal change.
	 */
	protected void handleTelephonyChanged()
	{
		if(smallTopbarSignal != null)
		{
			smallTopbarSignal.setImageResource(getCorrectTelephonyIcon());
		}
	}

	/**
	 * Handles network change.
	 */
	protected void handleNetworkChanged()
	{
		// manage telephony since its visibility is related to the airplane mode
		handleTelephonyChanged();

		// also updates network icon
		NetworkTextOrIcon network = getCorrectNetworkTextOrIcon();

		if(network instanceof NetworkText)
		{
			NetworkText networkText = (NetworkText) network;

			if(smallTopbarNetwork != null && smallTopbarNetworkIcon != null)
			{
				smallTopbarNetwork.setVisibility(View.VISIBLE);
				// Index 0 of the network type array is the short on-screen label.
				smallTopbarNetwork.setText(networkText.getValue(getResources())[0]);

				// hide icon visibility
				smallTopbarNetworkIcon.setVisibility(View.GONE);
			}
		}
		else
		{
			NetworkIcon networkIcon = (NetworkIcon) network;

			if(smallTopbarNetwork != null && smallTopbarNetworkIcon != null)
			{
				smallTopbarNetwork.setVisibility(View.GONE);
				smallTopbarNetworkIcon.setVisibility(View.VISIBLE);
				smallTopbarNetworkIcon.setImageResource(networkIcon.getValue(getResources()));
			}
		}
	}

	/**
	 * Handles gps change.
	 */
	protected void handleGpsChanged()
	{
		if(smallTopbarGps != null)
		{
			// Visible only while GpsState is true.
			boolean isAlarmEnabled = getBooleanDataValue(TopbarData.GpsState);
			smallTopbarGps.setVisibility(isAlarmEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles alarm change.
	 */
	protected void handleAlarmChanged()
	{
		if(smallTopbarAlarm != null)
		{
			boolean isAlarmEnabled = getBooleanDataValue(TopbarData.AlarmState);
			smallTopbarAlarm.setVisibility(isAlarmEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles bluetooth change.
	 */
	protected void handleBluetoothChanged()
	{
		if(smallTopbarBluetooth != null)
		{
			boolean isBluetoothEnabled = getBooleanDataValue(TopbarData.BluetoothEnabled);
			smallTopbarBluetooth.setVisibility(isBluetoothEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles ringer mode change.
	 */
	protected void handleRingerModeChanged()
	{
		if(smallTopbarRingerMode != null)
		{
			// A missing RingerMode reads as 0, which is RINGER_MODE_SILENT. The icon is therefore
			// shown as silent until the first value arrives. It is hidden only in normal mode.
			boolean isRingMode = getIntDataValue(TopbarData.RingerMode) == AudioManager.RINGER_MODE_NORMAL;
			smallTopbarRingerMode.setVisibility(isRingMode ? View.GONE : View.VISIBLE);

			// sets correct icon
			smallTopbarRingerMode.setImageResource(getRingerIcon());
		}
	}

	/**
	 * Checks if the theme has changed and if it is the case, updates applied elements according to the new one.
	 */
	public void requestUpdateTheme()
	{
		if(checkUpdateTheme())
		{
			refreshUi();
		}
	}

	/**
	 * Checks if the theme has changed.
	 * 
	 * @return {@code true} if the theme has changed, {@code false} otherwise.
	 */
	private boolean checkUpdateTheme()
	{
		boolean somethingChanged = false;

		String newTheme = ParametersInstance.THEME(parent);

		// The first call always counts as a change because currentTheme starts null.
		somethingChanged = currentTheme == null || !currentTheme.equals(newTheme);
		if(somethingChanged)
		{
			currentTheme = newTheme;
		}

		return somethingChanged;
	}

	/**
	 * Refreshes theme infos.
	 */
	private void refreshThemeColors()
	{
		foregroundColor = GarlezaThemeUtils.getForegroundColor(parent);
		backgroundColor = GarlezaThemeUtils.getBackgroundColor(parent);
		topColor = GarlezaThemeUtils.getTopColor(parent);
		// The keyboard text size is applied only to the large topbar close button, when that
		// button is built or refreshed.
		keyboardTextSize = ParametersInstance.ZOOM_KEYBOARD_TEXTSIZE(parent);

		// small topbar
		if(smallTopbarContainer != null)
		{
			smallTopbarContainer.setBackgroundColor(topColor);
		}
		if(smallTopbarClock != null)
		{
			smallTopbarClock.setTextColor(foregroundColor);
		}
		if(smallTopbarNetwork != null)
		{
			smallTopbarNetwork.setTextColor(foregroundColor);
		}
	}

	/**
	 * Refreshes theme colors for large topbar.
	 */
	private void refreshLargeTopbarThemeColors()
	{
		// large topbar
		if(largeTopbarContainer != null)
		{
			// The large topbar uses the background color, while the small one uses the top color.
			largeTopbarContainer.setBackgroundColor(backgroundColor);
		}
		if(largeTopbarCloseButton != null)
		{
			// keyboard
			largeTopbarCloseButton.setTextSize(keyboardTextSize);

			GarlezaKeyboardTheme keyboardTheme = GarlezaKeyboardTheme
					.buildCurrentKeyboardTheme(parent);

			largeTopbarCloseButton.setBackground(keyboardTheme.getDefaultKeyBackgroundDrawable());
			largeTopbarCloseButton.setTextColor(keyboardTheme.getDefaultKeyTextColor());
		}
	}

	/**
	 * Refreshes the user interface.
	 */
	private void refreshUi()
	{
		refreshThemeColors();
		initViews();
	}

	/**
	 * The adapter used for the large topbar {@link FragmentTopbar#largeTopbarContainer} view.
	 * 
	 */
	private class LargeTopbarAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The count must match the six cases, 0 to 5, handled in getView. A new row needs both
			// places changed.
			return 6;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView)
		{
			if(convertView == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) parent
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.layout_topbar_large_item, null);
			}

			// The holder is rebuilt on each bind, so findViewById runs on every call, even for a
			// recycled convertView.
			TopbarItemView topbarItemView = new TopbarItemView(convertView);

			switch(position)
			{
				case 0: // time
					setData(topbarItemView, getStringDataValue(TopbarData.Time), true);
					break;

				case 1: // telephony/network icon + network text
					int signalIcon = getCorrectTelephonyIcon();
					NetworkTextOrIcon network = getCorrectNetworkTextOrIcon();

					if(network != null)
					{
						if(network instanceof NetworkText)
						{
							NetworkText networkText = (NetworkText) network;
							setData(topbarItemView, signalIcon, networkText.getValue(getResources())[0],
									true);
						}
						else
						{
							NetworkIcon networkIcon = (NetworkIcon) network;
							setData(topbarItemView, signalIcon, networkIcon.getValue(getResources()));
						}
					}
					break;

				case 2: // ssid or operator name
					String ssidOrOperatorName;

					if(isWifiActive())
					{
						ssidOrOperatorName = getStringDataValue(TopbarData.WifiSsid);
					}
					else
					{
						ssidOrOperatorName = getStringDataValue(TopbarData.NetworkOperator);
					}

					if(ssidOrOperatorName != null && !ssidOrOperatorName.isEmpty())
					{
						setData(topbarItemView, ssidOrOperatorName, false);
					}
					break;


				case 3: // battery icon + ringer icon
					int batteryIcon = getBatteryIcon();
					int ringerModeIcon = getRingerIcon();

					setData(topbarItemView, batteryIcon, ringerModeIcon);
					break;

				case 4: // alarm icon + gps icon + bluetooth icon
					int alarmIcon = -1;
					int gpsIcon = -1;
					int bluetoothIcon = -1;

					if(getBooleanDataValue(TopbarData.AlarmState))
					{
						alarmIcon = R.drawable.clock;
					}
					if(getBooleanDataValue(TopbarData.GpsState))
					{
						gpsIcon = R.drawable.gps_on;
					}
					if(getBooleanDataValue(TopbarData.BluetoothEnabled))
					{
						bluetoothIcon = R.drawable.bluetooth_on;
					}

					setData(topbarItemView, alarmIcon, gpsIcon, bluetoothIcon);
					break;

				case 5: // date
					setData(topbarItemView, getStringDataValue(TopbarData.Date), true);
					break;
			}

			return convertView;
		}

		private void setData(TopbarItemView topbarItemView, String text, boolean singleLineText)
		{
			// -1 in an image slot hides that image view.
			setData(topbarItemView, -1, -1, -1, text, singleLineText);
		}

		private void setData(TopbarItemView topbarItemView, int img1, String text, boolean singleLineText)
		{
			setData(topbarItemView, img1, -1, -1, text, singleLineText);
		}

		private void setData(TopbarItemView topbarItemView, int img1, int img2)
		{
			setData(topbarItemView, img1, img2, -1, null, true);
		}

		private void setData(TopbarItemView topbarItemView, int img1, int img2, int img3)
		{
			setData(topbarItemView, img1, img2, img3, null, true);
		}

		private void setData(TopbarItemView topbarItemView, int img1, int img2, int img3, String text,
				boolean singleLineText)
		{
			// init visible views
			int nbVisibleViews = 0;
			boolean imageViewVisible = false;

			imageViewVisible = initImgView(topbarItemView.imgView1, img1);
			if(imageViewVisible)
			{
				nbVisibleViews++;
			}
			imageViewVisible = initImgView(topbarItemView.imgView2, img2);
			if(imageViewVisible)
			{
				nbVisibleViews++;
			}
			imageViewVisible = initImgView(topbarItemView.imgView3, img3);
			if(imageViewVisible)
			{
				nbVisibleViews++;
			}

			if(text != null)
			{
				nbVisibleViews++;
				topbarItemView.textView.setVisibility(View.VISIBLE);
				topbarItemView.textView.setText(text);
				topbarItemView.textView.setTextColor(foregroundColor);
				topbarItemView.textView.setSingleLine(singleLineText);

				// nbVisibleViews is at least 1 here, because the text was counted just above, so
				// the division is never by zero. The text size is shared among the visible views.
				// With one icon plus single-line text in landscape, the ratio is 0.5 and the size
				// is 200 * 0.5 * 1.5 = 150. With text alone, multi-line, in portrait, it is 40 * 1
				// * 1.5 = 60.
				float textSizeRatio = 1f / (float) nbVisibleViews;
				boolean isLandscape = UtilityBox.isLandscape(parent);
				float currentTextSize;

				if(isLandscape)
				{
					currentTextSize = 200f;
				}
				else
				{
					currentTextSize = 120f;
				}

				// Multi-line text replaces the single-line base size before the ratio is applied.
				if(!singleLineText)
				{
					if(isLandscape)
					{
						currentTextSize = 50f;
					}
					else
					{
						currentTextSize = 40f;
					}
				}

				currentTextSize *= textSizeRatio;

				// multiply by a fixed factor
				currentTextSize *= 1.5f;

				topbarItemView.textView.setTextSize(currentTextSize);
				topbarItemView.textView.setSingleLine(singleLineText);

				if(singleLineText)
				{
					// The width given to the text is the fragment's measured width times the same
					// share. The text must fit within 80% of it. For example, 1000 px * 0.5 gives
					// 500, so the limit is 400 px. The size then drops 5 units per pass until the
					// text fits.
					float screenWidth = FragmentTopbar.this.getView().getMeasuredWidth() * textSizeRatio;
					float textLengthPx = topbarItemView.textView.getPaint().measureText(text);

					// if text is too long, reduce text size dynamically
					while(textLengthPx > 0.8f * screenWidth)
					{
						currentTextSize -= 5f;
						topbarItemView.textView.setTextSize(currentTextSize);
						textLengthPx = topbarItemView.textView.getPaint().measureText(text);
					}
				}
			}
			else
			{
				topbarItemView.textView.setVisibility(View.GONE);
			}
		}

		private boolean initImgView(ImageView imageView, int imageResId)
		{
			boolean visible = false;

			// Only positive ids are shown. The setData overloads pass -1 for slots they do not
			// use, and case 4 passes -1 for a state that is off.
			if(imageResId > 0)
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(imageResId);
				visible = true;
			}
			else
			{
				imageView.setVisibility(View.GONE);
			}

			return visible;
		}
	}

	/**
	 * An abstract class representing text or icon value for the topbar network view.
	 * 
	 */
	private static abstract class NetworkTextOrIcon
	{
		/**
		 * -1 means no resource. Both subclasses always set a real id through the constructor.
		 */
		protected int resId = -1;

		public NetworkTextOrIcon(int resId)
		{
			this.resId = resId;
		}

		public int getResId()
		{
			return resId;
		}
	}

	/**
	 * A {@link NetworkTextOrIcon} implementation that represents a text for the network value in the topbar.
	 * 
	 */
	public static class NetworkText extends NetworkTextOrIcon
	{
		public NetworkText(int resId)
		{
			super(resId);
		}

		public String[] getValue(Resources resource)
		{
			return resource.getStringArray(resId);
		}
	}

	/**
	 * A {@link NetworkTextOrIcon} implementation that represents an image for the network value in the topbar.
	 * 
	 */
	public static class NetworkIcon extends NetworkTextOrIcon
	{
		public NetworkIcon(int resId)
		{
			super(resId);
		}

		/**
		 * The resources argument is ignored, because the id itself is the icon.
		 */
		public Integer getValue(Resources resource)
		{
			return resId;
		}
	}

	/**
	 * A view holder pattern for the {@link FragmentTopbar#largeTopbarListView} items.
	 * 
	 */
	private static class TopbarItemView
	{
		ImageView imgView1 = null;
		ImageView imgView2 = null;
		ImageView imgView3 = null;
		TextView textView = null;

		@SuppressWarnings("synthetic-access")
		private TopbarItemView(View convertView)
		{
			imgView1 = (ImageView) convertView.findViewById(R.id.lib_topbar_large_img1);
			imgView2 = (ImageView) convertView.findViewById(R.id.lib_topbar_large_img2);
			imgView3 = (ImageView) convertView.findViewById(R.id.lib_topbar_large_img3);
			textView = (TextView) convertView.findViewById(R.id.lib_topbar_large_txt);
		}
	}

	/**
	 * A button listener that changes the topbar type.
	 */
	private class ChangeTopbarButtonListener implements OnClickListener
	{
		private TopbarType newTopbarType = null;

		private ChangeTopbarButtonListener(TopbarType newTopbarType)
		{
			this.newTopbarType = newTopbarType;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void onClick(View v) 
		{
			// A listener built without a type does nothing on click.
			if(newTopbarType != null)
			{
				// change topbar type
				changeTopbarType(newTopbarType);
			}
		}
	}

	/**
	 * The listener for the {@link FragmentTopbar#topbarManager} {@link TopbarManager}.
	 * 
	 */
	private class FragmentTopbarManagerListener implements TopbarManagerListener
	{
		@Override
		public void onConnectionStateChanged(ConnectionState newState, ConnectionState oldState)
		{
			// nothing to do here
		}

		@Override
		public void onValueChanged(TopbarData data, String value)
		{
			// Views may only be touched on the UI thread, so every change is posted to the parent
			// activity's UI thread.
			parent.runOnUiThread(new HandleDataChangedRunnable(data, value));
		}
	}

	/**
	 * A {@link Runnable} implementation to handle data changes from the {@link FragmentTopbar#topbarManagerListener}.
	 * 
	 */
	private class HandleDataChangedRunnable implements Runnable
	{
		private TopbarData data;
		private String value;

		private HandleDataChangedRunnable(TopbarData data, String value)
		{
			this.data = data;
			this.value = value;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void run()
		{
			// A change posted after the fragment was detached, or for a field id unknown to
			// TopbarData (null), is dropped entirely. It is not even stored in dataValues.
			if(isAdded() && data != null)
			{
				handleDataChanged(data, value);
			}
		}
	};
}

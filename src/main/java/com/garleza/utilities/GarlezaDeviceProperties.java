/*
 * Works out which handset the app is running on and supplies keyboard sizes for it. A static
 * initializer reads key=value pairs from a system config file into a shared map, and every lookup
 * helper reads that map, so config entries can override the device ID and group detected from
 * Build.MODEL. getGarlezaKeyboardDimensions picks a per-device table converted from dp to pixels,
 * or else resource defaults that config keys can override. The ClariaVox checks ask
 * ClariaPhoneIdentifierManager for the manufacturer and model instead of using Build.
 */
package com.garleza.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.garleza.R;
import com.garleza.systemmanip.events.ClariaPhoneIdentifierManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

public class GarlezaDeviceProperties {
	
	/**
	 * Filled once at class load and never changed, so edits to the config file after that are not
	 * seen until the process restarts.
	 */
	private static final HashMap<String, String> PROPERTIES;
	
	static{
		// Parses the config line by line: trims each line, skips blank and '#' lines, and keeps
		// only lines with a non-empty key before the first '=' and a non-empty value after it. For
		// example "  KeyboardBottomMargin = 20 " stores "KeyboardBottomMargin" -> "20", while "=5"
		// and "Key=" are dropped. A repeated key keeps its last value.
		BufferedReader br = null;
		HashMap<String, String> properties = new HashMap<String, String>();
		try{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(
					"/system/etc/device_garleza.conf"))));
			for(String line = br.readLine(); line != null; line = br.readLine()){
				line = line.trim();
				
				if(line.length() <= 0 || line.charAt(0) == '#'){
					continue; // Ignore empty lines and comments.
				}
				
				int indexEqual = line.indexOf('=');
				
				if(indexEqual > 0){
					String key = line.substring(0,indexEqual).trim();
					String value = line.substring(indexEqual+1).trim();
					
					if(key.length() > 0 && value.length() > 0){
						properties.put(key, value);
					}
				}
				
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			if ( br != null ) {
				try { br.close(); } catch ( Exception e ) { }
			}
		}
		// Assigned outside the try so the final field is set on every path, even when the file was
		// never opened.
		PROPERTIES = properties;
	}// static - End
	
	/**
	 * A key counts as defined only if the parser stored it, so a key written with an empty value
	 * is reported as undefined.
	 */
	protected static boolean isDefined(String key){
		return PROPERTIES.get(key) != null;
	}
	
	/**
	 * Returns the default unchanged when the key is absent or its text is not a valid float. For
	 * example "abc" is ignored, while "12.5" yields 12.5f.
	 */
	protected static float obtainFloatValue(String key, float defaultValue) {
		String sValue = PROPERTIES.get(key);
		if(sValue != null){
			try{
				defaultValue = Float.parseFloat(sValue);
			} catch(Exception e) {
				
			}
		}
		return defaultValue;
	}
	
	/**
	 * Only a parsed config value is converted from dp to pixels through applyDimensions. The
	 * default is returned untouched, so callers must pass a default that is already in pixels.
	 * Example: "4" at density 2.0 gives 8.0 px.
	 */
	protected static float obtainFloatAppliedValue(
			String key, float defaultValue, DisplayMetrics metrics) {
		String sValue = PROPERTIES.get(key);
		if(sValue != null){
			try{
				defaultValue = applyDimensions(Float.parseFloat(sValue), metrics);
			} catch(Exception e) {
				
			}
		}
		return defaultValue;
	}
	
	/**
	 * A value such as "12.5" fails Integer.parseInt and falls back to the default, so integer keys
	 * need whole-number text.
	 */
	protected static int obtainIntValue(String key, int defaultValue) {
		String sValue = PROPERTIES.get(key);
		if(sValue != null){
			try{
				defaultValue = Integer.parseInt(sValue);
			} catch(Exception e) {
				
			}
		}
		return defaultValue;
	}
	
	/**
	 * The config string is returned as written, with no check against the DeviceType or
	 * DeviceGroup constants.
	 */
	protected static String obtainStringValue(String key, String defaultValue) {
		String value = PROPERTIES.get(key);
		if(value != null){
			defaultValue = value;
		}
		return defaultValue;
	}
	
	/**
	 * Builds a new DeviceType on every call, re-reading Build.MODEL and the config map, so callers
	 * that test several traits pay for several detections.
	 */
	public static DeviceType getDeviceType(){
		String deviceID = getDeviceID();
		String deviceGroupID = getDeviceGroupID();
		return new DeviceType(deviceID, deviceGroupID);
	}

	/**
	 * A "DeviceID" config entry wins over model detection, so the DORO8030 ID ("20") can be
	 * reached only that way. Otherwise each isBuildModel check compares Build.MODEL for exact,
	 * case-insensitive equality. The name lists do not overlap, so the order of the checks does
	 * not change the result.
	 */
	private static String getDeviceID(){
		String deviceID;
		if(isDefined("DeviceID")){
			// The UNKNOWN default is never used here, because isDefined has already confirmed the
			// key holds a value.
			deviceID = obtainStringValue("DeviceID", DeviceType.UNKNOWN);
		} else {
			if(isBuildModelI9100()){
				deviceID = DeviceType.I9100;
			} else if(isBuildModelI9300()) {
				deviceID = DeviceType.I9300;
			} else if(isBuildModelI9305()) {
				deviceID = DeviceType.I9305;
			} else if(isBuildModelI9190()) {
				deviceID = DeviceType.I9190;
			} else if(isBuildModelI9195()) {
				deviceID = DeviceType.I9195;
			} else if(isBuildModelNexus5()) {
				deviceID = DeviceType.NEXUS5;
			} else if(isBuildModelXperiaE3()) {
				deviceID = DeviceType.XPERIA_E3;
			} else {
				deviceID = DeviceType.UNKNOWN;
			}
		}
		return deviceID;
	}
	
	/**
	 * A "DeviceGroupID" config entry is used as is. Otherwise the group comes from the device ID,
	 * which may itself come from config: DeviceID=3 with no group key gives GALAXY_S3. Nexus 5,
	 * Xperia E3, DORO8030 and unknown devices fall into ALL.
	 */
	private static String getDeviceGroupID(){
		String deviceGroupID;
		if(isDefined("DeviceGroupID")){
			deviceGroupID = obtainStringValue("DeviceGroupID", DeviceGroup.ALL);
		} else {
			String deviceID = getDeviceID();
			if(deviceID.equals(DeviceType.I9100)){
				deviceGroupID = DeviceGroup.GALAXY_S2;
			} else if(deviceID.equals(DeviceType.I9300) ||
					deviceID.equals(DeviceType.I9305)){
				deviceGroupID = DeviceGroup.GALAXY_S3;
			} else if(deviceID.equals(DeviceType.I9195) ||
					deviceID.equals(DeviceType.I9190)){
				deviceGroupID = DeviceGroup.GALAXY_S4_MINI;
			} else {
				deviceGroupID = DeviceGroup.ALL;
			}
		}
		return deviceGroupID;
	}
	
	public static boolean isI9195(){
		return getDeviceType().isI9195();
	}
	
	public static boolean isNexus5(){
		return getDeviceType().isNexus5();
	}
	
	public static boolean isXperiaE3() {
		DeviceType deviceType = getDeviceType();
		return deviceType.isXperiaE3();
	}
	
	public static boolean isDoro8030(){
		return getDeviceType().isDoro8030();
	}
	
	public static boolean belongsToGalaxyS2(){
		return getDeviceType().belongsToGalaxyS2();
	}
	
	/**
	 * Matches both short model names and GT-prefixed names. A suffix that is not listed, such as
	 * another letter after GT-I9100, does not match.
	 */
	public static boolean isBuildModelI9100(){
		return Build.MODEL.equalsIgnoreCase("galaxys2") ||
				Build.MODEL.equalsIgnoreCase("i9100") ||
				Build.MODEL.equalsIgnoreCase("GT-I9100") ||
				Build.MODEL.equalsIgnoreCase("GT-I9100M") ||
				Build.MODEL.equalsIgnoreCase("GT-I9100P") ||
				Build.MODEL.equalsIgnoreCase("GT-I9100T");
	}
	
	public static boolean isBuildModelI9300(){
		return Build.MODEL.equalsIgnoreCase("m0") ||
				Build.MODEL.equalsIgnoreCase("i9300") ||
				Build.MODEL.equalsIgnoreCase("GT-I9300");
	}
	
	public static boolean isBuildModelI9305(){
		return Build.MODEL.equalsIgnoreCase("m3") ||
				Build.MODEL.equalsIgnoreCase("m3xx") ||
				Build.MODEL.equalsIgnoreCase("i9305") ||
				Build.MODEL.equalsIgnoreCase("GT-I9305");
	}
	
	public static boolean isBuildModelI9190(){
		return Build.MODEL.equalsIgnoreCase("serrano3g") ||
				Build.MODEL.equalsIgnoreCase("serrano3gxx") ||
				Build.MODEL.equalsIgnoreCase("i9190") ||
				Build.MODEL.equalsIgnoreCase("GT-I9190");
	}
	
	public static boolean isBuildModelI9195(){
		return Build.MODEL.equalsIgnoreCase("serranolte") ||
				Build.MODEL.equalsIgnoreCase("serranoltexx") ||
				Build.MODEL.equalsIgnoreCase("i9195") ||
				Build.MODEL.equalsIgnoreCase("GT-I9195");
	}
	
	public static boolean isBuildModelNexus5(){
		return Build.MODEL.equalsIgnoreCase("hammerhead") ||
				Build.MODEL.equalsIgnoreCase("Nexus 5");
	}
	
	public static boolean isBuildModelXperiaE3(){
		return Build.MODEL.equalsIgnoreCase("D2203") ||
				Build.MODEL.equalsIgnoreCase("Xperia E3");
	}
	
	/**
	 * The ID constants are the strings a config DeviceID must equal for the is* checks to fire.
	 * Each instance holds one ID and a set of groups.
	 */
	public static class DeviceType {
		
		public static String UNKNOWN = "-1";
		public static String I9100 = "2";
		public static String I9300 = "3";
		public static String I9305 = "4";
		public static String I9195 = "5";
		public static String I9190 = "6";
		public static String NEXUS5 = "7";
		public static String XPERIA_E3 = "8";
		public static String DORO8030 = "20";
		
		protected String deviceID = DeviceType.UNKNOWN;
		protected HashSet<DeviceGroup> deviceGroups = new HashSet<DeviceGroup>();
		
		/**
		 * Every instance also gets an ALL group besides its own. DeviceGroup keeps Object's
		 * equals, so the set holds two separate entries even when the given group is also ALL.
		 */
		private DeviceType(String deviceID, DeviceGroup deviceGroup){
			this.deviceID = deviceID;
			deviceGroups.add(deviceGroup);
			deviceGroups.add(new DeviceGroup(DeviceGroup.ALL));
		}
		
		private DeviceType(String deviceID, String deviceGroupID){
			this(deviceID, new DeviceGroup(deviceGroupID));
		}

		public String getDeviceID() {
			return deviceID;
		}

		public HashSet<DeviceGroup> getDeviceGroups() {
			return deviceGroups;
		}
		
		public boolean isI9100() {
			return this.getDeviceID().equals(I9100);
		}
		
		public boolean isI9300() {
			return this.getDeviceID().equals(I9300);
		}
		
		public boolean isI9305() {
			return this.getDeviceID().equals(I9305);
		}
		
		public boolean isI9195() {
			return this.getDeviceID().equals(I9195);
		}
		
		public boolean isNexus5() {
			return this.getDeviceID().equals(NEXUS5);
		}
		
		public boolean isXperiaE3() {
			return this.getDeviceID().equals(XPERIA_E3);
		}
		
		public boolean isDoro8030(){
			return this.getDeviceID().equals(DORO8030);
		}
		
		/**
		 * Scans every group in the set, so a match on any one group is enough. The added ALL group
		 * never matches here.
		 */
		public boolean belongsToGalaxyS2() {
			for(DeviceGroup group : this.getDeviceGroups()){
				if(group.isGalaxyS2()){
					return true;
				}
			}
			return false;
		}
		
		public boolean belongsToGalaxyS3() {
			for(DeviceGroup group : this.getDeviceGroups()){
				if(group.isGalaxyS3()){
					return true;
				}
			}
			return false;
		}
		
		public boolean belongsToGalaxyS4Mini() {
			for(DeviceGroup group : this.getDeviceGroups()){
				if(group.isGalaxyS4Mini()){
					return true;
				}
			}
			return false;
		}
	}//DeviceType - End
	
	/**
	 * Wraps a single group ID string. The is* checks compare it with the constants using equals,
	 * so an ID read from config must match the text exactly.
	 */
	public static class DeviceGroup {
		
		public static String ALL = "0";
		public static String GALAXY_S2 = "9100";
		public static String GALAXY_S3 = "9300";
		public static String GALAXY_S4_MINI = "9190";
		
		/**
		 * The initial "-1" is always replaced, because the only constructor assigns the field.
		 */
		protected String deviceGroupID = "-1";
		
		public DeviceGroup (String deviceGroupID) {
			this.deviceGroupID = deviceGroupID;
		}
		
		public String getDeviceGroupID(){
			return this.deviceGroupID;
		}
		
		public boolean isGalaxyS2(){
			return this.getDeviceGroupID().equals(GALAXY_S2);
		}
		
		public boolean isGalaxyS3(){
			return this.getDeviceGroupID().equals(GALAXY_S3);
		}
		
		public boolean isGalaxyS4Mini(){
			return this.getDeviceGroupID().equals(GALAXY_S4_MINI);
		}
	}//DeviceGroup - End

	/**
	 * When built by getGarlezaKeyboardDimensions, the float fields are in pixels. The int
	 * paddings and bottomMargin are never scaled.
	 */
	public static class GarlezaKeyboardDimensions {
		
		protected float itemVerticalMargin;
		protected float itemHorizontalMargin;
		protected float itemTextSize;
		protected float separatorMargin;
		protected int bottomMargin;
		
		protected int defaultZoomKeyboardPadding;
		protected int minZoomKeyboardPadding;
		protected int maxZoomKeyboardPadding;
		protected float defaultZoomKeyboardTextSize;
		protected float minZoomKeyboardTextSize;
		protected float maxZoomKeyboardTextSize;
		
		/**
		 * Private, yet still callable from the enclosing class. Instances therefore come only from
		 * the tables below, applyAllDimensions, or getGarlezaKeyboardDimensions.
		 */
		private GarlezaKeyboardDimensions(
				float itemVerticalMargin, float itemHorizontalMargin, float itemTextSize, float separatorMargin,
				int bottomMargin, int defaultZoomKeyboardPadding, int minZoomKeyboardPadding,
				int maxZoomKeyboardPadding, float defaultZoomKeyboardTextSize, float minZoomKeyboardTextSize,
				float maxZoomKeyboardTextSize) {
			this.itemVerticalMargin 				= itemVerticalMargin;
			this.itemHorizontalMargin 				= itemHorizontalMargin;
			this.itemTextSize 						= itemTextSize;
			this.separatorMargin 					= separatorMargin;
			this.bottomMargin 						= bottomMargin;
			this.defaultZoomKeyboardPadding 		= defaultZoomKeyboardPadding;
			this.minZoomKeyboardPadding 			= minZoomKeyboardPadding;
			this.maxZoomKeyboardPadding 			= maxZoomKeyboardPadding;
			this.defaultZoomKeyboardTextSize 		= defaultZoomKeyboardTextSize;
			this.minZoomKeyboardTextSize 			= minZoomKeyboardTextSize;
			this.maxZoomKeyboardTextSize 			= maxZoomKeyboardTextSize;
		}
		
		/**
		 * Delegates to the outer method, so each call re-detects the device and re-reads the
		 * display metrics.
		 */
		public static GarlezaKeyboardDimensions getKeyboardDimensions(Context context){
			return GarlezaDeviceProperties.getGarlezaKeyboardDimensions(context);
		}
		
		public float getItemVerticalMargin() {
			return itemVerticalMargin;
		}

		public float getItemHorizontalMargin() {
			return itemHorizontalMargin;
		}

		public float getItemTextSize() {
			return itemTextSize;
		}

		public float getSeparatorMargin() {
			return separatorMargin;
		}

		public int getBottomMargin() {
			return bottomMargin;
		}

		public int getDefaultZoomKeyboardPadding() {
			return defaultZoomKeyboardPadding;
		}

		public int getMinZoomKeyboardPadding() {
			return minZoomKeyboardPadding;
		}

		public int getMaxZoomKeyboardPadding() {
			return maxZoomKeyboardPadding;
		}

		public float getDefaultZoomKeyboardTextSize() {
			return defaultZoomKeyboardTextSize;
		}

		public float getMinZoomKeyboardTextSize() {
			return minZoomKeyboardTextSize;
		}

		public float getMaxZoomKeyboardTextSize() {
			return maxZoomKeyboardTextSize;
		}
		
	}//GarlezaKeyboardDimensions - End
	
	/**
	 * Raw tables: the float arguments are in dp and are converted to pixels by applyAllDimensions,
	 * while the int arguments (bottom margin and the three zoom paddings) are used as given. The
	 * arguments follow the constructor order.
	 */
	private static final GarlezaKeyboardDimensions GALAXYS2_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(5.0f, 5.0f, 18.0f, 14.0f, 0, 25, 10, 40, 34.0f, 24.0f, 46.0f);
	private static final GarlezaKeyboardDimensions GALAXYS3_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(5.0f, 5.0f, 14.0f, 14.0f, 0, 25, 10, 40, 30.5f, 20.5f, 42.5f);
	private static final GarlezaKeyboardDimensions GALAXYS4MINI_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(9.0f, 5.0f, 21.0f, 17.0f, 0, 25, 10, 40, 41.0f, 29.0f, 56.0f);
	private static final GarlezaKeyboardDimensions NEXUS5_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(3.0f, 2.0f, 10.0f, 6.0f, 30, 45, 5, 100, 18.0f, 12.5f, 26.5f);
	private static final GarlezaKeyboardDimensions XPERIAE3_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(5.0f, 5.0f, 20.0f, 11.0f, 20, 25, 10, 45, 36.0f, 25.0f, 50.0f);
	private static final GarlezaKeyboardDimensions DOROLIBERTO820_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(8.0f, 6.0f, 20.0f, 18.0f, 0, 25, 10, 45, 36.0f, 25.0f, 50.0f);
	private static final GarlezaKeyboardDimensions DOROLIBERTO820MINI_KEYBOARD_RAW_DIMENSIONS =
			new GarlezaKeyboardDimensions(6.0f, 5.0f, 20.0f, 14.0f, 0, 25, 10, 45, 36.0f, 25.0f, 50.0f);
	
	/**
	 * Group checks run before ID checks, so a group override wins. For example DeviceID=7 with
	 * DeviceGroupID=9300 selects the Galaxy S3 table rather than the Nexus 5 table. Returns null
	 * for any device not covered, which sends the caller to the resource defaults.
	 */
	private static GarlezaKeyboardDimensions getDefaultRawDimensions(){
		DeviceType deviceType = getDeviceType();
		
		GarlezaKeyboardDimensions rawKeyboardDimensions = null;
		
		if(deviceType.belongsToGalaxyS2()){
			rawKeyboardDimensions = GALAXYS2_KEYBOARD_RAW_DIMENSIONS;
		} else if(deviceType.belongsToGalaxyS3()){
			rawKeyboardDimensions = GALAXYS3_KEYBOARD_RAW_DIMENSIONS;
		} else if (deviceType.belongsToGalaxyS4Mini()){
			rawKeyboardDimensions = GALAXYS4MINI_KEYBOARD_RAW_DIMENSIONS;
		} else if (deviceType.isNexus5()){
			rawKeyboardDimensions = NEXUS5_KEYBOARD_RAW_DIMENSIONS;	
		} else if (deviceType.isXperiaE3()){
			rawKeyboardDimensions = XPERIAE3_KEYBOARD_RAW_DIMENSIONS;
		}
		
		return rawKeyboardDimensions;
	}
	
	/**
	 * Converts dp to pixels as rawValue times metrics.density. For example 5 dp at density 3.0
	 * gives 15 px.
	 */
	private static float applyDimensions(float rawValue, DisplayMetrics metrics){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rawValue, metrics);
	}
	
	/**
	 * Builds a new object instead of changing the shared static tables, so converting twice cannot
	 * compound. Null input gives null output.
	 */
	private static GarlezaKeyboardDimensions applyAllDimensions(
			GarlezaKeyboardDimensions rawKeyboardDimensions, DisplayMetrics metrics){
		GarlezaKeyboardDimensions appliedKeyboardDimensions = null;
		
		if(rawKeyboardDimensions != null){
			float itemVerticalMargin 				= applyDimensions(rawKeyboardDimensions.itemVerticalMargin, metrics);
			float itemHorizontalMargin 				= applyDimensions(rawKeyboardDimensions.itemHorizontalMargin, metrics);
			float itemTextSize 						= applyDimensions(rawKeyboardDimensions.itemTextSize, metrics);
			float separatorMargin 					= applyDimensions(rawKeyboardDimensions.separatorMargin, metrics);
			// The int fields are copied across without scaling.
			int bottomMargin 						= rawKeyboardDimensions.bottomMargin;
			int defaultZoomKeyboardPadding 			= rawKeyboardDimensions.defaultZoomKeyboardPadding;
			int minZoomKeyboardPadding 				= rawKeyboardDimensions.minZoomKeyboardPadding;
			int maxZoomKeyboardPadding 				= rawKeyboardDimensions.maxZoomKeyboardPadding;
			float defaultZoomKeyboardTextSize 		= applyDimensions(rawKeyboardDimensions.defaultZoomKeyboardTextSize, metrics);
			float minZoomKeyboardTextSize 			= applyDimensions(rawKeyboardDimensions.minZoomKeyboardTextSize, metrics);
			float maxZoomKeyboardTextSize 			= applyDimensions(rawKeyboardDimensions.maxZoomKeyboardTextSize, metrics);
			
			appliedKeyboardDimensions = 
					new GarlezaKeyboardDimensions(itemVerticalMargin, itemHorizontalMargin, itemTextSize, separatorMargin,
							bottomMargin, defaultZoomKeyboardPadding, minZoomKeyboardPadding,
							maxZoomKeyboardPadding, defaultZoomKeyboardTextSize, minZoomKeyboardTextSize,
							maxZoomKeyboardTextSize);
		}
		
		return appliedKeyboardDimensions;
	}
	
	/**
	 * 
	 * @param context
	 * @return the device-specific dimensions if known, otherwise the resource defaults
	 *         overridden by the device config file.
	 */
	public static GarlezaKeyboardDimensions getGarlezaKeyboardDimensions(Context context){
		
		// Chooses between two sources. A known device uses its table converted to pixels, and
		// config keys are ignored. Any other device uses resource values that config keys may
		// override.
		GarlezaKeyboardDimensions keyboardDimensions = getDefaultRawDimensions();
		
		Resources resources = context.getResources();
		
		// Metrics come from the default display via WindowManager, not from resources, and they
		// drive every dp-to-pixel conversion below.
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowSystem = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowSystem.getDefaultDisplay().getMetrics(metrics);
		
		if(keyboardDimensions != null){ //device keyboard dimensions.
			keyboardDimensions = applyAllDimensions(keyboardDimensions, metrics);
		} else { //default keyboard dimensions.
			// Resources.getDimension already returns pixels, which is why these values can be
			// passed as defaults to obtainFloatAppliedValue without converting them again.
			float itemVerticalMargin = 
					resources.getDimension(R.dimen.garleza_keyboard_itemVerticalMargin);	
			float itemHorizontalMargin = 
					resources.getDimension(R.dimen.garleza_keyboard_itemHorizontalMargin);
			float itemTexsize = 
					resources.getDimension(R.dimen.garleza_keyboard_itemTextSize);
			
			float separatorMargin = 
					resources.getDimension(R.dimen.garleza_keyboard_separatorMargin);
			
			// Integer resources, like the config int keys, are used without any density scaling.
			int bottomMargin = 
					resources.getInteger(R.integer.garleza_keyboard_bottomMargin);
			
			int defaultZoomKeyboardPadding = 
					resources.getInteger(R.integer.garleza_keyboard_defaultZoomKeyboardPadding);
			int minZoomKeyboardPadding = 
					resources.getInteger(R.integer.garleza_keyboard_minZoomKeyboardPadding);
			int maxZoomKeyboardPadding = 
					resources.getInteger(R.integer.garleza_keyboard_maxZoomKeyboardPadding);
			
			float defaultZoomKeyboardTextSize = 
					resources.getDimension(R.dimen.garleza_keyboard_defaultZoomKeyboardTextSize);
			float minZoomKeyboardTextSize = 
					resources.getDimension(R.dimen.garleza_keyboard_minZoomKeyboardTextSize);
			float maxZoomKeyboardTextSize = 
					resources.getDimension(R.dimen.garleza_keyboard_maxZoomKeyboardTextSize);
			
			// This re-checks the file now, but the overrides come from PROPERTIES, which was
			// loaded at class init. If the file is readable now but was missing then, no override
			// applies.
			File deviceConfigFile = new File("/system/etc/device_garleza.conf");
			if(deviceConfigFile.exists() && deviceConfigFile.canRead()){
				// Each override is read from the config in dp and converted. A missing or
				// unparsable key keeps the pixel value from resources.
				itemVerticalMargin = obtainFloatAppliedValue("KeyboardItemVerticalMargin", itemVerticalMargin, metrics);
				itemHorizontalMargin = obtainFloatAppliedValue("KeyboardItemHorizontalMargin", itemHorizontalMargin, metrics);
				itemTexsize = obtainFloatAppliedValue("KeyboardItemTextSize", itemTexsize, metrics);
				separatorMargin = obtainFloatAppliedValue("KeyboardSeparatorMargin", separatorMargin, metrics);
				bottomMargin = obtainIntValue("KeyboardBottomMargin", bottomMargin);
				
				defaultZoomKeyboardPadding = obtainIntValue("ZoomKeyboardDefaultPadding", defaultZoomKeyboardPadding);
				minZoomKeyboardPadding = obtainIntValue("ZoomKeyboardMinPadding", minZoomKeyboardPadding);
				maxZoomKeyboardPadding = obtainIntValue("ZoomKeyboardMaxPadding", maxZoomKeyboardPadding);
				defaultZoomKeyboardTextSize = obtainFloatAppliedValue(
						"ZoomKeyboardDefaultTextSize", defaultZoomKeyboardTextSize, metrics);
				minZoomKeyboardTextSize = obtainFloatAppliedValue(
						"ZoomKeyboardMinTextSize", minZoomKeyboardTextSize, metrics);
				maxZoomKeyboardTextSize = obtainFloatAppliedValue(
						"ZoomKeyboardMaxTextSize", maxZoomKeyboardTextSize, metrics);
			}//If config file exists - End
			
			keyboardDimensions = new GarlezaKeyboardDimensions(
					itemVerticalMargin, itemHorizontalMargin, itemTexsize, separatorMargin,
					bottomMargin, defaultZoomKeyboardPadding, minZoomKeyboardPadding,
					maxZoomKeyboardPadding, defaultZoomKeyboardTextSize, minZoomKeyboardTextSize,
					maxZoomKeyboardTextSize);
		}
		
		return keyboardDimensions;
	}

	/**
	 * Unlike getGarlezaKeyboardDimensions, this returns the unconverted dp value, and the config
	 * override applies only when a device table exists. With no table it returns -1.0f. For the
	 * Galaxy S2 table with no override it returns 34.0f.
	 */
	@Deprecated
	public static float getDefaultZoomKeyboardTextSize(){
		GarlezaKeyboardDimensions rawKeyboardDimensions = getDefaultRawDimensions();
		float defaultZoomKeyboardTextSize = -1.0f;
		if(rawKeyboardDimensions != null){
			defaultZoomKeyboardTextSize = obtainFloatValue("ZoomKeyboardDefaultTextSize", rawKeyboardDimensions.defaultZoomKeyboardTextSize);
		}
		return defaultZoomKeyboardTextSize;
	}
	
	/**
	 * Needs a manager from getInstance. A null manager yields false. The manufacturer must equal
	 * "DORO" exactly, case included.
	 */
	public static boolean isDoroClariaVox(Context c) {
		boolean isDoroClariaVox = false;

		ClariaPhoneIdentifierManager manager = ClariaPhoneIdentifierManager.getInstance(c);

		if(manager != null){
			String manufacturer = manager.getManufacturer();
			isDoroClariaVox = "DORO".equals(manufacturer);
		}

		return isDoroClariaVox;
	}

	/**
	 * Both the manufacturer and the model comparisons are case-sensitive here.
	 */
	public static boolean isDoro824CAMONClariaVox(Context c) {
		boolean isDoro824CAMON = false;

		ClariaPhoneIdentifierManager manager = ClariaPhoneIdentifierManager.getInstance(c);

		if(manager != null){
			String manufacturer = manager.getManufacturer();
			String model = manager.getModel();
			isDoro824CAMON = "DORO".equals(manufacturer) && "824-CA_MON".equals(model);
		}

		return isDoro824CAMON;
	}
	
	/**
	 * The model comparison is case-insensitive ("820MINI" also matches), while the manufacturer
	 * comparison stays case-sensitive.
	 */
	public static boolean isDoro820miniClariaVox(Context c) {
		boolean isDoro820miniClariaVox = false;

		ClariaPhoneIdentifierManager manager = ClariaPhoneIdentifierManager.getInstance(c);

		if(manager != null){
			String manufacturer = manager.getManufacturer();
			String model = manager.getModel();
			isDoro820miniClariaVox = "DORO".equals(manufacturer) && "820mini".equalsIgnoreCase(model);
		}

		return isDoro820miniClariaVox;
	}
	
	/**
	 * Returns null when no manager is available. The model comes from the manager, not from
	 * Build.MODEL.
	 */
	public static String getModel(Context c) {
		String model = null;

		ClariaPhoneIdentifierManager manager = ClariaPhoneIdentifierManager.getInstance(c);

		if(manager != null){
			model = manager.getModel();
		}

		return model;
	}
}

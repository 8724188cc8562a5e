package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garleza.launcher.R;
import com.garleza.providers.ParametersInstance;

/**
 * Process-wide singleton. initialize must run before any other method, because context and
 * sharedPreferences stay null until then.
 */
public class GridLauncherPreferences {

	
	private static final GridLauncherPreferences INSTANCE = new GridLauncherPreferences();
	
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * Only used until initialize replaces it with the resource value.
	 */
	private int defaultNumColumns = 1;

	private GridLauncherPreferences() {}
	
	public static final GridLauncherPreferences i() {
		return INSTANCE;
	}
	
	public void initialize(Context context) {
		this.context = context;
		this.sharedPreferences = context.getSharedPreferences("com.garleza.launcher.gridlauncher", Context.MODE_PRIVATE);
		defaultNumColumns = this.context.getResources().getInteger(R.integer.garleza_launcher_gridlauncher_default_num_columns);
	}
	
	public void setScaleGridItemLabelTextSize(float scaleGridItemLabelTextSize) {
		Editor editor = sharedPreferences.edit();
		editor.putFloat("scaleGridItemLabelTextSize", scaleGridItemLabelTextSize);
		editor.apply();
	}
	
	public float getScaleGridItemLabelTextSize() {
		return sharedPreferences.getFloat("scaleGridItemLabelTextSize", 1.0f);
	}
	/**
	 * The landscape count is used only on a large device in landscape. Any other device in
	 * landscape reads and writes the portrait key.
	 */
	public void setNbColumns(int nbColumns) {
		if (GridLauncherUtils.isLargeDevice(context) 
				&& GridLauncherUtils.isInLandscape(context)) {
			setNbColumnsLandscape(nbColumns);
		} else {
			setNbColumnsPortrait(nbColumns);			
		}
	}
	
	public int getNbColumns() {
		if (GridLauncherUtils.isLargeDevice(context) 
				&& GridLauncherUtils.isInLandscape(context)) {
			return getNbColumnsLandscape();
		} else {
			return getNbColumnsPortrait();			
		}
	}
	
	public int getNbColumnsPortrait() {
		return sharedPreferences.getInt("nbColumns", defaultNumColumns);
	}
	
	public void setNbColumnsPortrait(int nbColumnsPortrait) {
		Editor editor = sharedPreferences.edit();
		editor.putInt("nbColumns", nbColumnsPortrait);
		editor.apply();
	}
	
	public int getNbColumnsLandscape() {
		// Unlike the portrait default, the landscape default is fixed at 5 rather than read from
		// resources.
		return sharedPreferences.getInt("nbColumnsLandscape", 5);
	}
	
	/**
	 * Follows the same device/orientation rule as getNbColumns: 5 in portrait, 8 in landscape.
	 */
	public int getMaxNumColumns() {
		int result;
		if (GridLauncherUtils.isLargeDevice(context) 
				&& GridLauncherUtils.isInLandscape(context)) {
			result = getMaxNumColumnsLandscape();
		} else {
			result = getMaxNumColumnsPortrait();			
		}
		return result;		
	}

	public int getMaxNumColumnsPortrait() {
		return 5;
	}

	public int getMaxNumColumnsLandscape() {
		return 8;
	}
	
	public void setNbColumnsLandscape(int nbColumnsLandscape) {
		Editor editor = sharedPreferences.edit();
		editor.putInt("nbColumnsLandscape", nbColumnsLandscape);
		editor.apply();
	}
	
	/**
	 * Setter for lastGridItemIdInserted
	 * 
	 * @param lastGridItemIdInserted
	 *            lastGridItemIdInserted to set
	 */
	public void setLastGridItemIdInserted(int lastGridItemIdInserted) {
		Editor editor = sharedPreferences.edit();
		editor.putInt("lastGridItemIdInserted", lastGridItemIdInserted);
		// commit writes synchronously, unlike apply in the other setters, so the id is stored
		// before the caller continues.
		editor.commit();
	}

	/**
	 * Getter for lastGridItemIdInserted
	 * 
	 * @return the lastGridItemIdInserted
	 */
	public int getLastGridItemIdInserted() {
		return sharedPreferences.getInt("lastGridItemIdInserted", -1);
	}

	/**
	 * Getter for labelVisibility
	 * 
	 * @return the labelVisibility
	 */
	public boolean isLabelVisible() {
		return sharedPreferences.getBoolean("labelVisibility", true);
	}

	/**
	 * Setter for defaultConfigurationLoaded
	 * 
	 * @param defaultConfigurationLoaded
	 *            defaultConfigurationLoaded to set
	 */
	public boolean setDefaultConfigurationLoaded(boolean defaultConfigurationLoaded) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("defaultConfigurationLoaded", defaultConfigurationLoaded);
		// Returns the commit result: false if the write did not reach storage.
		return editor.commit();
	}

	/**
	 * Getter for defaultConfigurationLoaded
	 * 
	 * @return the defaultConfigurationLoaded
	 */
	public boolean isDefaultConfigurationLoaded() {
		return sharedPreferences.getBoolean("defaultConfigurationLoaded", false);
	}

	/**
	 * Getter for binarizedIcons
	 * 
	 * @return the binarizedIcons
	 */
	public boolean isBinarizedIcons() {
		return sharedPreferences.getBoolean("binarizedIcons", false);
	}

	/**
	 * Setter for binarizedIcons
	 * 
	 * @param binarizedIcons
	 *            binarizedIcons to set
	 */
	public boolean setBinarizedIcons(boolean binarizedIcons) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("binarizedIcons", binarizedIcons);
		return editor.commit();
	}

	/**
	 * @return true if the welcome message must be displayed for users upgrading
	 */
	public boolean isWelcomeMessageForOldUsers() {
		// 1. We load the value of the old garleza fonts preferences application
		int version = context.getSharedPreferences("GARLEZA_FONT", Context.MODE_PRIVATE).getInt("Version", -1);

		// 2. This version
		if (version == -1) {
			// - It is a new installation, so we do not want to display the welcome message
			Editor editor = sharedPreferences.edit();
			// On a new install the flag is set at once, so later calls take the last branch and
			// never show the message.
			editor.putBoolean("WelcomeMessageMustBeDisplayedForOldUsers", true);
			editor.commit();
			return false;
		// - The version has just been upgraded
		} else if (!sharedPreferences.getBoolean("WelcomeMessageMustBeDisplayedForOldUsers", false)) {
			// The first call after an upgrade sets the flag, so true is returned only once.
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("WelcomeMessageMustBeDisplayedForOldUsers", true);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Store whether the extra zoom setup wizard has been passed.
	 * @param extraZoomSetupWizardPassed
	 */
	public boolean setExtraZoomSetupWizardPassed(boolean extraZoomSetupWizardPassed) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("extraZoomSetupWizardPassed", extraZoomSetupWizardPassed);
		return editor.commit();
	}
	
	/**
	 * @return true if the extra zoom setup wizard has been passed
	 */
	public boolean isExtraZoomSetupWizardPassed() {
		return sharedPreferences.getBoolean("extraZoomSetupWizardPassed", false);
	}
	
	/**
	 * Set the home type.
	 * @param value
	 */
	public void setHomeType(int value) {
		// The home type is stored through ParametersInstance, not in this class's preferences
		// file.
		ParametersInstance.HOME_TYPE(context, value);
	}
	
	/**
	 * @return the home type
	 */
	public int getHomeType() {
		return ParametersInstance.HOME_TYPE(context);
	}
	
	public void launcherIsResuming() {
		Editor editor = sharedPreferences.edit();
		// Counts resumes starting from 0; each call adds one.
		int nbLauncherResuming = sharedPreferences.getInt("nbLauncherResuming", 0);
		nbLauncherResuming++;
		editor.putInt("nbLauncherResuming", nbLauncherResuming);
		editor.apply();
	}
	
	public int getNbLauncherResuming() {
		return sharedPreferences.getInt("nbLauncherResuming", 0);
	}
	
	public boolean isChooseColumnsWizardPassed() {
		return sharedPreferences.getBoolean("chooseColumnsWizardPassed", false);
	}
	
	public void setChooseColumnsWizardPassed(boolean passed) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("chooseColumnsWizardPassed", passed);
		editor.apply();
	}
	
}

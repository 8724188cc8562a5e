package com.garleza.settings.about;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.settings.R;

/**
 * Step after the description is entered: chooses whether the logs cover Garleza apps only or all
 * apps.
 */
public class FragmentChooseAppsLogsReport extends FragmentScreenListContextual {
	
	/**
	 * The description that the user has set
	 */
	protected String logsDescription = null;

	public FragmentChooseAppsLogsReport() {
		super();
	}

	public FragmentChooseAppsLogsReport(int menuList, int layoutListItem, int menuTitleId, String logsDescription) {
		super(menuList, layoutListItem, menuTitleId);
		this.logsDescription = logsDescription;
	}
	
	
	/**
	 * Creates a new instance
	 * @return FragmentChooseAppsLogsReport instance
	 */
	public static FragmentChooseAppsLogsReport createInstance(String logsDescription) {
		return new FragmentChooseAppsLogsReport(R.array.garleza_settings_send_error_report_send_android_infos_menu, 
				R.layout.layout_list_item, R.array.garleza_settings_send_error_report_send_android_infos_menu_title, logsDescription);
	}

	public void handleGarlezaAppsOnly() {
		goToNextStep(true);
	}
	
	public void handleAllApps() {
		goToNextStep(false);
	}

	/**
	 * The description is passed unchanged to FragmentLogsSender; it is null when this fragment was
	 * built with the no-argument constructor.
	 */
	public void goToNextStep(boolean isGarlezaAppsOnly) {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLogsSender.createInstance(isGarlezaAppsOnly, logsDescription), true);
    }
}

/*
 * Holds one accessibility service's component name, display name and enabled flag, and builds a
 * list of these for the installed services. values reads the installed and enabled services from
 * the system settings wrapper and keeps only those in an optional whitelist. It labels each with
 * its application's label, falling back to the short class name when the package is not found. The
 * list keeps the order of the installed services.
 */
package com.garleza.settings.interactions;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityServiceInfos 
{
	public ComponentName componentName = null;
	public String friendlyName = null;
	public boolean isEnabled = false;
	
	public AccessibilityServiceInfos(ComponentName componentName,String friendlyName,boolean isEnabled) 
	{
		super();
		this.componentName = componentName;
		this.friendlyName = friendlyName;
		this.isEnabled = isEnabled;
	}
	
	public static ArrayList<AccessibilityServiceInfos> values(Context context,GarlezaGlobalSystemSettings systemSettings)
	{
		// A null whitelist keeps every installed service.
		return values(context,systemSettings,null);
	}
	
	public static ArrayList<AccessibilityServiceInfos> values(Context context,GarlezaGlobalSystemSettings systemSettings,List<ComponentName> componentNameWhiteList)
	{
		ArrayList<AccessibilityServiceInfos> accessibilityServiceInfos = new ArrayList<AccessibilityServiceInfos>();
		ArrayList<ComponentName> installedServices = systemSettings.Accessibility_Settings.getInstalledAccessibilityServices();
		ArrayList<ComponentName> enabledServices = systemSettings.Accessibility_Settings.getEnabledAccessibilityServices();
		
		PackageManager packageManager = context.getPackageManager();
		
		for(ComponentName accessibilityService : installedServices)
		{						
			if(componentNameWhiteList!=null&&!componentNameWhiteList.contains(accessibilityService))
			{
				continue;
			}
			
			String friendlyName = accessibilityService.getShortClassName();
			boolean isEnabled = enabledServices.contains(accessibilityService);
			
			try 
			{
				ApplicationInfo appInfo = packageManager.getApplicationInfo(accessibilityService.getPackageName(), 0);
				// Appending an empty string turns the CharSequence label into a String.
				friendlyName = packageManager.getApplicationLabel(appInfo)+"";
			} 
			catch (final PackageManager.NameNotFoundException e) 
			{
				//for now we just ignore it !
			}
						
			accessibilityServiceInfos.add(new AccessibilityServiceInfos(accessibilityService,friendlyName,isEnabled));		
		}
				
		return accessibilityServiceInfos;
	}
}

/*
 * Shows a message listing the apps whose accessibility services conflict with this one. The static
 * launcher packs the service ids into an intent extra. receiveIntent runs before the superclass's
 * onCreate or onNewIntent, turns those ids into deduplicated app names and stores the text. After
 * the fragment is set up, a delayed -42 message copies the stored text into it and keeps retrying
 * until that works.
 */
package com.garleza.extrazoom;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.garleza.SkeletonActivity;
import com.garleza.extrazoom.fragments.ExtraZoomMessageFragment;
import com.garleza.utilities.Debug;

import java.util.List;
import java.util.TreeSet;

public class ExtraZoomConflictMessageActivity extends SkeletonActivity {

	private ExtraZoomMessageFragment extraZoomMessageFragment;
	private String textToShow;

	/**
	 * Each id from getId is read back as a flattened component name by receiveIntent. The NEW_TASK
	 * flag lets a non-activity context, such as a service, start this screen.
	 */
	public static void callExtraZoomConflictMessageActivity(Context context, List<AccessibilityServiceInfo> conflictList) {
		PackageManager packageManager = context.getPackageManager();

		int length = conflictList.size();
		String[] componentsNamesForAccessibilityService = new String[length];
		for (int i = 0; i < length; i++) {
			AccessibilityServiceInfo accessibilityServiceInfo = conflictList.get(i);
			componentsNamesForAccessibilityService[i] = accessibilityServiceInfo.getId();
		}

		Intent intent = new Intent(context, ExtraZoomConflictMessageActivity.class);
		intent.putExtra("com.garleza.extra.ExtraZoomConflictList", componentsNamesForAccessibilityService);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public void onCreate(Bundle savedInstanceState) {
		// Reads the intent before handing control to the superclass. A missing intent or an empty
		// id list finishes the activity instead of showing anything.
		receiveIntent(getIntent());
		super.onCreate(savedInstanceState);
	}
	protected void onNewIntent(Intent intent) {
		receiveIntent(intent);
		super.onNewIntent(intent);
	}

	private void receiveIntent(Intent intent) {
		if (intent == null) {
			 finish();
			 return;
		}
		String[] componentsNamesForAccessibilityService = intent.getStringArrayExtra("com.garleza.extra.ExtraZoomConflictList");
		if (componentsNamesForAccessibilityService == null || componentsNamesForAccessibilityService.length == 0) {
			finish();
			return;
		}

		PackageManager packageManager = getPackageManager();
		Resources resources = getResources();
		StringBuilder text = new StringBuilder();
		text.append(resources.getString(R.string.garlezaExtraZoomConflictMessage));
		text.append('\n');
		int length = componentsNamesForAccessibilityService.length;
		TreeSet<String> alreadySeen = new TreeSet<String>();
		for (int i = 0; i < length; i++) {
			// The package's application label is preferred. If the lookup throws or yields no
			// label, the component's short class name is used instead.
			ComponentName componentName = ComponentName.unflattenFromString(componentsNamesForAccessibilityService[i]);
			String textToAdd = null;
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(componentName.getPackageName(), 0);
				CharSequence label = packageManager.getApplicationLabel(appInfo);
				if (label != null) {
					textToAdd = label.toString();
				}
				else {
					textToAdd = componentName.getShortClassName();
				}
			} catch (Exception nameNotFoundException) {
				textToAdd = componentName.getShortClassName();
			}
			// The TreeSet drops repeated names, so two conflicting services from one app add a
			// single "- name" line.
			if (!alreadySeen.contains(textToAdd)) {
				alreadySeen.add(textToAdd);
				text.append("\n- ");
				text.append(textToAdd);
			}
		}
		
		textToShow = text.toString();
	}

    public void initializeContentFragments() {
		Debug.println("Init");
		extraZoomMessageFragment = new ExtraZoomMessageFragment();
		setupFragments(extraZoomMessageFragment);
		// -42: set the text once the fragment is ready
		postDelayedMessage(-42, 1024L);
	}

	@Override
	public String getTrackedAppName() {
		return "ExtraZoom";
	}
	
    /**
     * On -42 the fragment may not accept text yet, so any exception re-posts the same message
     * after 512 ms and it retries until setTextContent succeeds. Other codes go to the superclass.
     */
    public void handleMessage(Message msg) {
    	switch(msg.what){
		case -42:
			try {
				Debug.println("Set text");
				extraZoomMessageFragment.setTextContent(textToShow);
			}
			catch (Exception e) {
				Debug.printException(e, "Failed to set text now, restart later");
				postDelayedMessage(-42, 512L);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}

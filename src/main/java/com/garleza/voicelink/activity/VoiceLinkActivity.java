/*
 * Chooses the activity's first screen from the launching intent. The edit and settings actions
 * open the shortcut-assignment prompt when a shortcut key extra is present, and the main menu
 * otherwise. The pick action opens recognition in pick mode. Any other case, including a missing
 * intent or action, opens plain recognition.
 */
package com.garleza.voicelink.activity;

import android.content.Intent;

import com.garleza.SkeletonActivity;
import com.garleza.voicelink.fragments.FragmentAssignShortcutFromService;
import com.garleza.voicelink.fragments.FragmentMainMenu;
import com.garleza.voicelink.fragments.FragmentVoiceLinkRecognition;

/**
 * Implementation of the VoiceLink Activity.
 * This Activity implements the whole logic and UI interactions for :
 *  1) Creating and editing VoiceLinks.
 *  2) Creating and editing Shortcuts.
 *  3) Creating and editing the Voicemail number
 */
public class VoiceLinkActivity extends SkeletonActivity
{
    @Override
    public void initializeContentFragments()
    {
        if ((getIntent() != null) && (getIntent().getAction() != null) &&
                ((getIntent().getAction().equals(Intent.ACTION_EDIT)) ||
                getIntent().getAction().equals("com.garleza.action.LAUNCH_VOICELINK_SETTINGS")))
        {
        	if( getIntent().hasExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY")){
        		int shortcutNumber = getIntent().getIntExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", -2);
        		// && binds tighter than ||, so this accepts 1 to 10 or -1. For example, 3 and -1
        		// open the assignment prompt, while 0, 11, or the -2 default returned for a
        		// non-int extra set up no fragment at all.
        		if( shortcutNumber<=10 && shortcutNumber>0 || shortcutNumber == -1){
	        		setupFragments(FragmentAssignShortcutFromService.getInstance(this,shortcutNumber));
        		}
        	}
        	else{
        		setupFragments(FragmentMainMenu.createInstance(getApplicationContext()));
        	}
        }
        else if ((getIntent() != null) && (getIntent().getAction() != null) &&
                (getIntent().getAction().equals("com.garleza.action.PICK_VOICELINK")) )
        {
        	setupFragments(new FragmentVoiceLinkRecognition(-2,FragmentVoiceLinkRecognition.ACTION_TYPE.PICK_VOICELINK));
        }
        else {
        	
        	setupFragments(new FragmentVoiceLinkRecognition(-2));
        }
    }

	@Override
	public String getTrackedAppName()
	{
		return "Shortcuts";
	}
}

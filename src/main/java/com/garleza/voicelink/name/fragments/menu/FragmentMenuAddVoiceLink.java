/*
 * Contextual menu for one voice link, with actions to hear its recognitions, add another one, or
 * reset the link after a yes/no confirmation. Every action reads voiceLinkData, so the menu must
 * be built through the constructor that takes the entry.
 */
package com.garleza.voicelink.name.fragments.menu;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.voicelink.R;
import com.garleza.voicelink.fragments.FragmentVoiceLinkRecognition;
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;

public class FragmentMenuAddVoiceLink extends FragmentScreenListMenu {

	private VoiceLinkHelper.VoiceLinkData voiceLinkData = null;

	public FragmentMenuAddVoiceLink(){
		super(R.array.garleza_voicelink_voicelink_namelist_menu,R.layout.layout_list_item,-1);
	}

	public FragmentMenuAddVoiceLink(VoiceLinkHelper.VoiceLinkData voiceLinkData){
		this();
		this.voiceLinkData=voiceLinkData;
	}

	public void listen(){
		String message = "";
		int i = 0 ; 
		int n = this.voiceLinkData.getRecognitionsSize();
		for(i=0;i<n;i++){
			// Builds a numbered list of each recognition set's first item; with two sets it reads
			// "1 a . 2 b . ".
			message+=(i+1)+" "+this.voiceLinkData.getRecognitionSet(i).get(0)+" . ";
		}
		this.launchAudioTask(52, message, true, true, true);
	}

	public void add(){
		FragmentScreen fragment = new FragmentVoiceLinkRecognition(-2,  FragmentVoiceLinkRecognition.ACTION_TYPE.ADD_VOICELINK);
		fragment.setArguments(VoiceLinkHelper.buildVoiceLinkBundle(voiceLinkData));
		// Closes this menu before the recognition screen opens, so going back does not return to
		// it.
		this.parent.finishCurrentFragment();
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
	}


	public void reset(){
		// Item 0 of the array is the text shown on screen and item 1 is the text read aloud; in
		// both, $contactName and $phoneNumber are filled in from the entry.
		String[] message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_namelist_menu_reset_yesno_message);
		String messageDisplay = message[0].replace("$contactName",voiceLinkData.contactName).replace("$phoneNumber", voiceLinkData.phoneNumber);
		String messageRead = message[1].replace("$contactName",voiceLinkData.contactName).replace("$phoneNumber", voiceLinkData.phoneNumber);
		this.launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messageDisplay,messageRead,new Runnable(){
			public void run(){
				voiceLinkData.delete(parent);
				// After deleting, it closes two fragments instead of the current one only.
				parent.finishCurrentFragment(2);
			}
		}));

	}

}

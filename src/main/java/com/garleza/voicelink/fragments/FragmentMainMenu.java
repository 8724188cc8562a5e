/*
 * Main menu of the VoiceLink settings, with entries that open the shortcut list, the VoiceLink
 * association list, or the voicemail editor. Each launch method builds its screen from the parent
 * activity and pushes it with true as the last launchNewFragment argument, where the
 * service-launched path passes false. Editing voicemail first asks for confirmation when the
 * telephony service reports a current number, then opens the editor prefilled with that number.
 */
package com.garleza.voicelink.fragments;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.R;
import com.garleza.voicelink.name.adapters.VoiceLinkAdapter;
import com.garleza.voicelink.name.fragments.FragmentVoiceLinkList;
import com.garleza.voicelink.shortcuts.adapters.ShortcutsAdapter;
import com.garleza.voicelink.shortcuts.fragments.FragmentScreenListShortcuts;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper;

/**
 * Class implementing the VoiceLink main menu Fragment screen.
 *
 */
public class FragmentMainMenu extends FragmentScreenListMenu
{
    /**
     * Constructor of the class taking the menu array resource.
     */
    private FragmentMainMenu(int menuResID)
    {
        super(menuResID,R.layout.layout_list_item,R.array.garleza_voicelink_voicelink_edit_title);
    }

	/**
	 * The menu array depends on whether the device runs the Garleza ROM. Both variants share the
	 * same item layout and title.
	 */
	public static FragmentMainMenu createInstance(Context context)
	{
		FragmentMainMenu newInstance = null;
		if (UtilityBox.isGarlezaRom(context))
		{
			newInstance = new FragmentMainMenu(R.array.garleza_voicelink_voicelink_main_menu_vox);
		}
		else
			newInstance = new FragmentMainMenu(R.array.garleza_voicelink_voicelink_main_menu_zoom);

		return newInstance;
	}

    public void launchListShortcuts()
    {
        ShortcutsAdapter adapter = new ShortcutsAdapter(parent, R.layout.garleza_voicelink_content_list_item);
        // The shortcut list is given its title array and the MYSELF origin. The service-launched
        // path passes -1 as the title instead.
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenListShortcuts(adapter,R.array.garleza_voicelink_voicelink_shortcutlist_title,ShortcutsHelper.FROM_SCREEN.MYSELF),true);
    }

    /**
     * Function launching the VoiceLink list Fragment instance.
     */
    public void launchListVoicelink()
    {
        VoiceLinkAdapter adapter = new VoiceLinkAdapter(parent, R.layout.garleza_voicelink_content_list_item);
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentVoiceLinkList(adapter,R.array.garleza_voicelink_voicelink_associationlist_title),true);
    }

    public void launchEditVoicemail(){

        // getVoiceMailNumber may return null. In that case the confirmation is skipped and the
        // editor opens with empty text.
        TelephonyManager tMgr = (TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
        // Declared final so the anonymous Runnable below can capture it.
        final String voicemailNumber = tMgr.getVoiceMailNumber();
        if( voicemailNumber == null )
        	readLaunchEditVoicemail("");
        else			
        {
        	String formattedNumber = UtilityBox.getFormattedNumberToDisplay(parent, voicemailNumber);
			String messageArray[] = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_edit_voicemail_confirm);			
			// "$phoneNumber" is replaced with the formatted number in both the displayed text
			// (index 0) and the spoken text (index 1). The editor itself still receives the
			// unformatted number.
			String msgDisplay = messageArray[0].replace("$phoneNumber", formattedNumber);
			String msgAudio = messageArray[1].replace("$phoneNumber", formattedNumber);
			
			// The yes/no screen is given a Runnable that opens the editor with the raw number.
			this.launchContextualMenuScreen(new FragmentScreenListYesNo(msgDisplay,msgAudio,new Runnable(){

				@Override
				public void run() 
				{
					readLaunchEditVoicemail(voicemailNumber);
				}}));
        }
    }
    
    private void readLaunchEditVoicemail(String voicemailNumber)
    {
    	this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentEditVoicemail(voicemailNumber),true);
    }
}

/*
 * A yes/no prompt, opened by the activity when a shortcut key extra arrives, that offers to assign
 * a shortcut key or the voicemail number. getInstance picks the prompt text. On yes, the single
 * runnable prepared in onCreate runs on a new single-thread executor. It then opens either the
 * voicemail editor or the shortcut list, passing the key as a fragment argument. The runnable
 * reads the key again from the activity intent rather than from the field.
 */
package com.garleza.voicelink.fragments;

import android.content.Context;
import android.os.Bundle;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.voicelink.R;
import com.garleza.voicelink.shortcuts.adapters.ShortcutsAdapter;
import com.garleza.voicelink.shortcuts.fragments.FragmentScreenListShortcuts;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentAssignShortcutFromService extends FragmentScreenListYesNoSynchronous 
{
	/**
	 * Set only by the three-argument constructor; the no-argument constructor leaves it at -1.
	 */
	int shortcutNumber = -1;
	public FragmentAssignShortcutFromService(){
	}
	
	public FragmentAssignShortcutFromService(String messageDisplay, String messageRead,int shortcutNumber)
	{
		super(messageDisplay,messageRead);
		this.shortcutNumber = shortcutNumber;
	}
	
	public static FragmentAssignShortcutFromService getInstance(Context context, int shortcutNumber)
	{
		String messageArray[];
		// -1 selects the voicemail wording. Every other number selects the shortcut wording.
		if( shortcutNumber == -1)						
		{
			messageArray = context.getResources().getStringArray(R.array.garleza_voicelink_voicelink_edit_voicemail_from_service);
		}
		else
		{
			messageArray = context.getResources().getStringArray(R.array.garleza_voicelink_voicelink_edit_shortcut_from_service);
			// Index 0 is the displayed text and index 1 the read text, as the constructor
			// arguments show. For shortcut 4, "$shortcutNumber" becomes "4" in both.
			messageArray[0] = messageArray[0].replace("$shortcutNumber", Integer.toString(shortcutNumber));
			messageArray[1] = messageArray[1].replace("$shortcutNumber", Integer.toString(shortcutNumber));
		}
		return new FragmentAssignShortcutFromService(messageArray[0],messageArray[1],shortcutNumber);
	}
	
    /**
     * Method called each time the Fragment is created after the Activity.onCreate() is executed.
     * Replacement for the native Activity.onCreate() in the context of the use of Fragments.
     * Parameters have the same meaning as those of Activity.onCreate().
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // yesAction runs runnables[0], so the array must be filled here, before yes can be
        // pressed.
        runnables = new Runnable[1];
        runnables[0] = new AssignShortcutRunnable();
    }
    
	@Override
	public void yesAction() 
	{
        /* run the Runnable */
        try 
        {
        	if (runnables.length > 0)
            {
                // A new executor is created on each yes press. shutdown() lets the submitted task
                // finish and then releases the thread. Any Throwable raised while submitting is
                // ignored.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(runnables[0]);
                executor.shutdown();
            }
        }
        catch (Throwable t)
        {
        }
	}
	

    /**
     * Runnable override allowing the process to be executed aside the UI Thread.
     *
     */

    class AssignShortcutRunnable implements Runnable
    {
        @Override
        public void run()
        {
        	// With the -2 default, only -1 opens the voicemail editor, which starts empty. Every
        	// other value, including -2 when the extra is missing, takes the shortcut-list branch.
        	int shortcutNumber = parent.getIntent().getIntExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", -2);
        	if( shortcutNumber == -1){
	        	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentEditVoicemail(""),false);
        	}
        	else if(shortcutNumber != -1){
			    ShortcutsAdapter adapter = new ShortcutsAdapter(parent, R.layout.garleza_voicelink_content_list_item);
			    FragmentScreenListShortcuts fragment = new FragmentScreenListShortcuts(adapter, -1, ShortcutsHelper.FROM_SCREEN.MYSELF);
			    Bundle args = new Bundle();
			    // The list screen receives the key under the same extra name that the intent used.
			    args.putInt("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", shortcutNumber);
			    fragment.setArguments(args);
			    FragmentAssignShortcutFromService.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,fragment,false);
        	}
        }
    }
}

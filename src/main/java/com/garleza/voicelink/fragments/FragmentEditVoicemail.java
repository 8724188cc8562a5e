package com.garleza.voicelink.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.phone.ITelorionVoiceMailSettings;
import com.android.phone.ITelorionVoiceMailSettingsListener;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.voicelink.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Numeric edit screen for the voicemail number. On Yes, a changed number goes first to an
 * intent-started service and falls back to the AIDL settings service. The screen closes once the
 * change is accepted.
 */
public class FragmentEditVoicemail extends FragmentScreenScrollEditText
{
	private String voicemailNumber = null;
	
    /**
     * Constructor of the class.
     *
     * @param number
     *      Current voicemail number, an empty string is used when null.
     */
    public FragmentEditVoicemail(String number)
    {
        super(R.array.garleza_voicelink_voicelink_edit_voicemail_title);
        if( number != null)
        	this.voicemailNumber = number;
        else
        	this.voicemailNumber = "";
    }

    public FragmentEditVoicemail()
    {
    	// Starts with an empty number.
    	this("");
    }

    private Handler mHandler = null;
    
    // NOTE we create a Handler instance to hande AIDL callback from remote Service
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	// Handler() binds to the looper of the thread running onCreate. The AIDL callback comes in
    	// on a binder thread, and posting through this handler moves finishCurrentFragment() onto
    	// that thread.
    	mHandler = new Handler() 
    	{
    		@Override
    		public void handleMessage(Message msg) {
    			// Close this screen once the voicemail number has been set
    			parent.finishCurrentFragment();
    		}
    	};
    	
    }

    /**
     * Method creating the content view that will be used by this Fragment on this screen.
     *
     * @param inflater
     *      Inflater class instance to use to generate the View from XML definition.
     * @param container
     *      ViewGroup this Fragment will be added to.
     * @param savedInstanceState
     *      Fragment instance state saved state.
     * @return  View
     *      Generated View class content view.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View zoomLayout = super.onCreateView(inflater, container, savedInstanceState);

        // The field is pre-filled with the current number so that an unchanged Yes can be
        // detected.
        setTextContent(voicemailNumber);

        // A pending extra key event is handled only after the view and its text exist.
        FragmentKeyboard.KeyboardEventEnum extraKey = getExtraKeyEvent();
        if (extraKey != null)
           handleKeyEvent(extraKey);

        return zoomLayout;
    }

    /**
     * Keyboard input events handler.
     *
     * @param _event
     *      Enum code indicating the event that triggered the call.
     */

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum _event)
    {
    	// The superclass handles the event first, and only then is YES processed here.
    	super.handleKeyEvent(_event);
    	switch(_event)
        {
            case YES:
                String voicemailNumber = getEditTextContent();

                // The local variable shadows the field, and this.voicemailNumber still holds the
                // starting value. If the number is unchanged, nothing is sent and the screen stays
                // open.
                if (!voicemailNumber.equals(this.voicemailNumber))
                {
	        		Intent intent = new Intent("com.garleza.action.SET_VOICEMAIL");
                    intent.putExtra("com.garleza.extra.SET_VOICEMAIL_EXTRA_KEY", voicemailNumber); 
                    intent.setPackage(parent.getPackageName());
	        		// startService() returns null when no service matches the intent. Only then is
	        		// the AIDL service tried.
	        		ComponentName cn = parent.startService(intent);	
	        		if( cn == null){
		        		Log.d("FragmentEditVoicemail","Old implementation, let's try the new one.");
		    			ITelorionVoiceMailSettings service = getGarlezaGlobalSystemSettings().getVoiceMailSettingsService();
		    			// If the AIDL service is also missing, or a RemoteException occurs,
		    			// nothing closes the screen. The failure is at most logged.
		    			if (service != null)
		    			{
		    				try {
		    					service.setVoiceMailNumber(voicemailNumber, new ITelorionVoiceMailSettingsListener.Stub() {

		    						@Override
		    						public void onVoiceMailNumberChanged()
		    						throws RemoteException {
		    							
		    							// On this path the screen closes only after the remote
		    							// side reports the change.
		    							mHandler.sendMessage( mHandler.obtainMessage());
		    							
		    						}
		    					});
		    				} catch (RemoteException e) {
		    					Log.d("FragmentEditVoicemail","There is another problem.");
		    				}
		    			}
	        		}
	        		else{
	        			// On the intent path the screen closes at once, without waiting for any
	        			// confirmation.
	        			mHandler.sendMessage( mHandler.obtainMessage());
	        		}
                }
                break;

            default:
                break;
        }	
    }

    /**
     * Method returning the list of keyboard types to use for this Fragment.
     *
     * @return LinkedList<KeyboardType>
     *      List of KeyboardType to use for this Fragment.
     */

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList()
    {
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC));
    }

    /**
     * Method controlling whether or not text-to-speech is triggered for this Fragment instance
     * when the Fragment is being resumed.
     *
     * @return boolean
     *  Boolean value indicating whether or not text-to-speech should be triggered when this Fragment
     *  instance is resumed.
     */

    @Override
    public boolean isTextReadAtResume()
    {
        return false;
    }
    
    @Override
    public boolean isSoftKeyboardEnabled()
    {
    	return true;
    }
    
    @Override
    public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList()
    {
    	return Arrays.asList(new ZoomKeyboardLayout(R.xml.softkeyboard_layout_compose_number));
    }
}

/*
 * Settings menu for SMS and MMS. Each action flips one boolean and refreshes the row labels. Most
 * toggles live in the private "sms_preferences" store. The two MMS retrieval flags live in the
 * default shared preferences, which onCreate loads into prefs and watches with a change listener.
 * updateView rereads every setting, writes each row's extras, and speaks the new state of the row
 * named by res when speak is true. filterAdapterList hides the MMS retrieval rows on devices older
 * than KitKat. The notification sound and vibrate actions work only while notifications are
 * enabled.
 */
package com.garleza.sms.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.sms.R;
import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.SmsBoxAdapter;
import com.garleza.sms.fragments.FragmentChooseNotificationRingtone;
import com.garleza.sms.fragments.FragmentMessageBox;
import com.garleza.sms.fragments.conversations.FragmentListThreads;
import com.garleza.sms.imported.transaction.TransactionService;
import com.garleza.sms.utilities.ConversationUtils;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.sms.utilities.SmsMmsConstants;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;

public class FragmentSmsParameters extends FragmentScreenListMenu {

    /**
     * Default preferences, holding the MMS retrieval settings
     */
    private SharedPreferences prefs;
    
	/**
	 * Will be informed of preference updates
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mPreferencesChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        
        // Only the two MMS retrieval keys are handled. A change to auto retrieval refreshes and
        // announces that row, then starts TransactionService whether the flag was turned on or
        // off. A roaming change only refreshes and announces its own row. Because
        // garleza_action_auto_retrieval and garleza_action_auto_retrieval_during_roaming write the
        // same default preferences, their toggles are displayed through this listener rather than
        // by a direct updateView call.
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("pref_key_mms_auto_retrieval".equals(key) || "pref_key_mms_retrieval_during_roaming".equals(key)) {
                Log.v("FragmentSmsParameters", "Preferences updated.");
                if ("pref_key_mms_auto_retrieval".equals(key)) {
                	updateView(R.array.garleza_sms_auto_retrieval, true);
                	// See if we can start deferred MMS downloads.
                    startMmsDownload();
                }
                else
                	if ("pref_key_mms_retrieval_during_roaming".equals(key)) {
                		updateView(R.array.garleza_sms_auto_retrieval_during_roaming, true);
                	}
            }
        }
    };

	public FragmentSmsParameters(){super();}
	
	/**
	 * Just builds the FragmentSmsParameters according to the specified parameters
	 * @param menuId
	 * @param layoutListItem
	 * @param title
	 */
	public FragmentSmsParameters(int menuId, int layoutListItem, int title) {
		super(menuId, layoutListItem, title, true);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs is assigned only here, so onDestroy and the two garleza_action methods depend on
        // onCreate having run first.
        prefs = PreferenceManager.getDefaultSharedPreferences(parent);
        prefs.registerOnSharedPreferenceChangeListener(mPreferencesChangeListener);
    }

	@Override
    public void onDestroy() {
        // Unregisters the listener registered in onCreate, so no preference change reaches this
        // fragment after it is destroyed.
        prefs.unregisterOnSharedPreferenceChangeListener(mPreferencesChangeListener);
        super.onDestroy();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// res -1 matches no row, and speak is false, so this fills every extra silently before the
		// list is shown.
		updateView(-1, false);
		
		return v;
	}
	
    public void sms_parameters_deliveryreport() {
    	final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
    	
    	// A key that was never written defaults to UtilityBox.isClariaZoomPlaystore(parent);
    	// updateView uses the same default, so the toggle and the label agree on the first use.
    	boolean status = prefs.getBoolean("delivery_report_preference", UtilityBox.isClariaZoomPlaystore(parent));
    	final SharedPreferences.Editor ed = prefs.edit();
    	// The stored value is flipped, so a first press on a device where the default is false
    	// writes true. commit writes before updateView rereads the store.
    	ed.putBoolean("delivery_report_preference", !status);
    	ed.commit();
    	updateView(R.array.garleza_sms_sms_change_delivery_report, true);
    }
    
    public void sms_parameters_notif_sound() {
    	final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
    	
    	boolean enabled = prefs.getBoolean("status_enabled_preference", SmsMmsConstants.DEFAULT_SDK_VALUE);
    	// Choosing a sound is allowed only while notifications are enabled; otherwise the disabled
    	// warning appears and no screen opens.
    	if (enabled) {
    		
    		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentChooseNotificationRingtone.createInstance(parent, RingtoneManager.TYPE_NOTIFICATION), true);
    	}
    	else {
    		displayDisabledStateMessage();
    	}

    }
    
    public void sms_parameters_notif_state() {
    	final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
    	
    	boolean status = prefs.getBoolean("status_enabled_preference", SmsMmsConstants.DEFAULT_SDK_VALUE);
    	
    	final SharedPreferences.Editor ed = prefs.edit();
    	// Flipping this flag also gates the sound and vibrate actions, which show the disabled
    	// warning while it is false.
    	ed.putBoolean("status_enabled_preference", !status);
    	ed.commit();
    	updateView(R.array.garleza_sms_sms_change_notification_state, true);
    }

    public void sms_parameters_vibrate() {
    	final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
	   	boolean enabled = prefs.getBoolean("status_enabled_preference", SmsMmsConstants.DEFAULT_SDK_VALUE);
    	// Vibrate is toggled and announced only while notifications are enabled; otherwise nothing
    	// is written.
    	if (enabled) {
    		boolean status = prefs.getBoolean("vibrate_preference", SmsMmsConstants.DEFAULT_SDK_VALUE);
		   	
		   	final SharedPreferences.Editor ed = prefs.edit();
		   	ed.putBoolean("vibrate_preference", !status);
		   	ed.commit();
		   	updateView(R.array.garleza_sms_sms_change_vibrate, true);
    	}
    	else {
    		displayDisabledStateMessage();
    	}

    }
    
    public void sms_choose_mms_display_preference() {
    	final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
		   	// The default here is true, the same default updateView uses for the label.
		   	boolean state = prefs.getBoolean("easy_mms_mode", true);
		   	final SharedPreferences.Editor ed = prefs.edit();
		   	ed.putBoolean("easy_mms_mode", !state);
		   	ed.commit();
		   	updateView(R.array.garleza_sms_sms_choose_mms_display_preference, true);
    }
    
    private void displayDisabledStateMessage() {
    	// The first entry of the warning array is the displayed text and the second the spoken
    	// one, following the pair layout of the other two-entry arrays here.
    	launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_sms_warning_notification_disabled)[0], parent.getResources().getStringArray(R.array.garleza_sms_warning_notification_disabled)[1]));
    }
    
    
	/**
	 * Updates the way the app looks, and optionally vocalizes useful information
	  * @param speak Whether or not to display voice
	 */
	private void updateView(int res, boolean speak) {
    	// Each row's extra is rebuilt from the stored values on every call, so the labels never
    	// depend on which action ran.
    	final SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
	   	final boolean status = prefs.getBoolean("delivery_report_preference", UtilityBox.isClariaZoomPlaystore(parent));
    	if (status) {
    		setExtra(R.array.garleza_sms_sms_change_delivery_report, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1]);
    	}
    	else {
    		setExtra(R.array.garleza_sms_sms_change_delivery_report, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1]);
    	}
    	
    	// Notification sound
    	String uriString = prefs.getString("song_notif_preference", null);
    	
        // The sound label is updated only when a URI is stored, parses, and the query returns at
        // least one row; the title comes from that first row. Otherwise the previous extra is
        // kept. The cursor is closed whether it had rows or not.
        if (!TextUtils.isEmpty(uriString)) {
            Uri currentRingtoneUri = Uri.parse(uriString);
            
            if (currentRingtoneUri != null) {
        		Cursor cursor = parent.getContentResolver().query(currentRingtoneUri, null, null, null, null);
        		 
        		if (cursor != null) {
        			if (cursor.getCount() > 0) {
        				cursor.moveToFirst();
        				String name = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
        				setExtra(R.array.garleza_sms_sms_change_notification_sound, "(" + name + ")");
        			}
        			cursor.close();
        		}
            }
        }
        
    	// These defaults match the ones used by sms_parameters_vibrate and
    	// sms_parameters_notif_state.
    	final boolean vibrate = prefs.getBoolean("vibrate_preference", SmsMmsConstants.DEFAULT_SDK_VALUE);
		final boolean status_enabled = prefs.getBoolean("status_enabled_preference", SmsMmsConstants.DEFAULT_SDK_VALUE);
		if (vibrate) {
			setExtra(R.array.garleza_sms_sms_change_vibrate, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1]);
		}
		else {
			setExtra(R.array.garleza_sms_sms_change_vibrate, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1]);
		}
	
		if (status_enabled) {
			setExtra(R.array.garleza_sms_sms_change_notification_state, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1]);
		}
		else {
			setExtra(R.array.garleza_sms_sms_change_notification_state, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1]);
		}
		
		boolean easy_mode = prefs.getBoolean("easy_mms_mode", true);
		if (easy_mode) {
			setExtra(R.array.garleza_sms_sms_choose_mms_display_preference, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1]);
		}
		else {
			setExtra(R.array.garleza_sms_sms_choose_mms_display_preference, ": " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[0], " " + parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1]);
		}
    	
		// The defaults, true for auto retrieval and false for roaming, match those in the
		// listener-driven toggles below, so an untouched setting reads the same everywhere.
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(parent);
		boolean autoDownload = defaultPrefs.getBoolean("pref_key_mms_auto_retrieval", true);
		if (autoDownload) {
			setExtra(R.array.garleza_sms_auto_retrieval, " : " + parent.getString(R.string.generic_word_enabled), " " + parent.getString(R.string.generic_word_enabled));
		}
		else {
			setExtra(R.array.garleza_sms_auto_retrieval, " : " + parent.getString(R.string.generic_word_disabled), " " + parent.getString(R.string.generic_word_disabled));
		}
		
		boolean roamingAutoDownload = defaultPrefs.getBoolean("pref_key_mms_retrieval_during_roaming", false);
		if (roamingAutoDownload) {
			setExtra(R.array.garleza_sms_auto_retrieval_during_roaming, " : " + parent.getString(R.string.generic_word_enabled), " " + parent.getString(R.string.generic_word_enabled));
		}
		else {
			setExtra(R.array.garleza_sms_auto_retrieval_during_roaming, " : " + parent.getString(R.string.generic_word_disabled), " " + parent.getString(R.string.generic_word_disabled));
		}

    	// Only a res equal to one of these six rows is announced, using the second (spoken) entry
    	// of the enabled or disabled array. The notification sound and conversation mode rows are
    	// never spoken from here, and any other res, such as -1, says nothing.
    	if (speak) {
    		
    		if (res == R.array.garleza_sms_sms_change_delivery_report) {
    			launchAudioTask(52, status ? parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1] : parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1], true);
	    	}
	    	else if (res == R.array.garleza_sms_sms_change_vibrate) {
	    		launchAudioTask(52, vibrate ? parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1] : parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1], true);
	    	}
	    	else if (res == R.array.garleza_sms_sms_change_notification_state) {
	    		launchAudioTask(52, status_enabled ? parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1] : parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1], true);
	    	}
	    	else if (res == R.array.garleza_sms_sms_choose_mms_display_preference) {
	    		launchAudioTask(52, easy_mode ? parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1] : parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1], true);
	    	}
	    	else if (res == R.array.garleza_sms_auto_retrieval) {
	    		launchAudioTask(52, autoDownload ? parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1] : parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1], true);
	    	}
	    	else if (res == R.array.garleza_sms_auto_retrieval_during_roaming) {
	    		launchAudioTask(52, roamingAutoDownload ? parent.getResources().getStringArray(R.array.garleza_sms_string_enabled)[1] : parent.getResources().getStringArray(R.array.garleza_sms_string_disabled)[1], true);
	    	}
    	}
    	
    	// The conversation mode label is refreshed on every call, after the spoken part, whatever
    	// res is.
    	boolean isConversationModeEnabled = ConversationUtils.isConversationModeEnabled(parent);
		
    	int i = isConversationModeEnabled ? R.array.garleza_sms_string_enabled : R.array.garleza_sms_string_disabled;
		String[] conversationEnabledExtras = parent.getResources().getStringArray(i);
		if (conversationEnabledExtras != null) {
			setExtra(R.array.garleza_sms_sms_conversation_mode, " : " + conversationEnabledExtras[0], " " + conversationEnabledExtras[1]);			
		}
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	@Override
	public boolean isPositionIndicatorEnabled() {
		return true;
	}
	
	public void sms_toggle_conversation_mode() {
		boolean isConversationModeEnabled = ConversationUtils.isConversationModeEnabled(parent);
		// The confirmation text depends on the mode at the moment the menu is opened, and the same
		// string is used for both display and reading.
		String conversationModeChangeMessage = getString(isConversationModeEnabled ?  
				R.string.garleza_sms_sms_conversation_mode_confirm_disable_display
				: R.string.garleza_sms_sms_conversation_mode_confirm_enable_display);
		
		launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(conversationModeChangeMessage, 
				conversationModeChangeMessage,  new Runnable() {
					
					@Override public void run() {
						// The new state is the opposite of the value captured when the
						// confirmation was built, not one reread at confirmation time.
						boolean newIsConversationModeEnabled;
						
						if (!isConversationModeEnabled) {
							newIsConversationModeEnabled = true;
						}
						else {
							newIsConversationModeEnabled = false;
						}

						ConversationUtils.setConversationModeEnabled(
								parent, newIsConversationModeEnabled);
											
						// Turning the mode on opens the thread list; turning it off opens the SMS
						// message box with a fresh SmsBoxAdapter. Both calls pass false as the
						// third argument to launchNewFragment.
						if (newIsConversationModeEnabled) {
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
									FragmentListThreads.create(parent), 
									false);
							
						} else {
							MessageBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
							
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(adapter, new int[] { 1, 3, 5 }, R.array.garleza_sms_sms_mainbox_title, SmsHelper.DISPLAY_MODE.SMS), false);
						}			
					}}));
	
	}

    private void startMmsDownload() {
        // An explicit intent to TransactionService carrying the enable-auto-retrieve action and no
        // data URI.
        parent.startService(new Intent("android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE",
                null,
                parent,
                TransactionService.class));
    }
    
    public void garleza_action_auto_retrieval() {
    	try {
			// Flips the flag in the default preferences, with a default of true. apply triggers
			// the change listener, which refreshes and announces the row and starts the service.
			// Any exception is only logged.
			boolean autoDownload = prefs.getBoolean("pref_key_mms_auto_retrieval", true);

			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("pref_key_mms_auto_retrieval", !autoDownload);
			
			ed.apply();
		} catch (Exception e) {Log.e("FragmentSmsParameters", "", e);}

    }
    
    public void garleza_action_auto_retrieval_during_roaming() {
		boolean autoDownload = prefs.getBoolean("pref_key_mms_auto_retrieval", true);
		
		// Roaming retrieval can be toggled only while auto retrieval is on; otherwise nothing is
		// written and the listener does not fire, so nothing is announced.
		if (autoDownload) {
			boolean roamingAutoDownload = prefs.getBoolean("pref_key_mms_retrieval_during_roaming", false);
			
			SharedPreferences.Editor roamingEditor = prefs.edit();
			roamingEditor.putBoolean("pref_key_mms_retrieval_during_roaming", !roamingAutoDownload);
			roamingEditor.apply();
		}

    }
    
    @Override
    public void filterAdapterList() {
    	ArrayList <Integer> blacklist = new ArrayList <Integer> ();
    	
    	// Before KitKat (API 19) both MMS retrieval rows are put on the removal list; on newer
    	// devices the list stays empty.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
    		blacklist.add(R.array.garleza_sms_auto_retrieval);
    		blacklist.add(R.array.garleza_sms_auto_retrieval_during_roaming);
    	}
    	
    	// Non-listed entries are copied in their original order. For example, 12 entries on an
    	// older device that include both retrieval rows give a new array of 12 - 2 = 10.
    	// notifyDataSetChanged then redraws the list.
    	if (mAdapter != null && getAdapter().listElements.length > 0) {
			int newList [] = new int [getAdapter().listElements.length - blacklist.size()];
			int position = 0;
			for (int i = 0; i < getAdapter().listElements.length; i++) {
				if (!blacklist.contains(getAdapter().listElements[i])) {
					newList[position++] = getAdapter().listElements[i];
				}
			}
			
    		getAdapter().listElements = newList;
    		getAdapter().notifyDataSetChanged();
		}
    }
}

/*
 * Turns speech-recognition phrases into phone actions: placing a call, sending an SMS, returning a
 * picked number to the calling activity, or storing the phrases as a voice label on a contact's
 * number. parseRecognitionResults is the entry point. Depending on actionType it either routes the
 * phrases through doRecognition, which tries voicemail, then shortcut, then literal number, then
 * name lookup, or stores them as a voice link. Name lookup checks saved voice links first and then
 * contacts, opening a chooser when several match and a yes/no confirmation when one does. When
 * nothing matches, the phrases wait in savedRecognitionResults while an external contact picker
 * runs, and onActivityResult stores them; closeOnResume, set before control leaves the screen,
 * makes the fragment close instead of redrawing when it comes back.
 */
package com.garleza.voicelink.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.scroll.FragmentAbstractVoiceRecognition;
import com.garleza.utilities.PhoneUtils;
import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.R;
import com.garleza.voicelink.name.adapters.ContactDataAdapter;
import com.garleza.voicelink.name.adapters.ListStringAdapter;
import com.garleza.voicelink.name.adapters.VoiceLinkAdapter;
import com.garleza.voicelink.name.fragments.FragmentChooseContact;
import com.garleza.voicelink.name.fragments.FragmentChoosePhoneNumber;
import com.garleza.voicelink.name.fragments.FragmentChooseVoiceLink;
import com.garleza.voicelink.name.fragments.FragmentVoiceLinkList;
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;
import com.garleza.voicelink.shortcuts.fragments.error.FragmentError;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper;
import com.garleza.voicelink.utils.Commands;
import com.garleza.voicelink.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Speech-recognition screen that also receives, through getIntentCallResponse, the call intent
 * that PhoneUtils builds asynchronously.
 */
public class FragmentVoiceLinkRecognition extends FragmentAbstractVoiceRecognition implements PhoneUtils.GetIntentCallListener
{
	/**
	 * Chooses what parseRecognitionResults does with the phrases; RECOGNITION unless the
	 * three-argument constructor sets it, and swapped for a single call in onActivityResult.
	 */
	private ACTION_TYPE     actionType = ACTION_TYPE.RECOGNITION;
	/**
	 * Set before handing control to a call, SMS or confirmation screen; while true, onCreateView
	 * finishes the fragment instead of building a view, unless phrases are still held for the
	 * contact picker.
	 */
	private boolean         closeOnResume = false;
	/**
	 * Copy of the phrases kept across the contact-picker round trip; non-null only from
	 * createOrEditVoiceLinkFromRecognition until onActivityResult clears it.
	 */
	private ArrayList<String> savedRecognitionResults = null;
	/**
	 * Request code matched in onActivityResult; calls and SMS are started with 0, so their results
	 * skip the switch and only finish the fragment.
	 */
	private final int       REQUEST_PICK_CONTACT = 1;

	/**
	 * RECOGNITION and PICK_VOICELINK parse the phrases as commands; CREATE_VOICELINK and
	 * ADD_VOICELINK store them against a number, the first building a new record, the second
	 * loading the stored one.
	 */
	public enum ACTION_TYPE
	{
		RECOGNITION,
		CREATE_VOICELINK,
		ADD_VOICELINK,
		PICK_VOICELINK,
	}

	public FragmentVoiceLinkRecognition()
	{
		super();
	}

	public FragmentVoiceLinkRecognition(int dialogID)
	{
		super(dialogID);
	}

	public FragmentVoiceLinkRecognition(int dialogID, ACTION_TYPE actionType)
	{
		super(dialogID);
		this.actionType = actionType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("FragmentVoiceLinkRecognition", "FragmentVoiceLinkRecognition: onCreate");
		super.onCreate(savedInstanceState);
		// Overrides whatever the base onCreate set; the NO handler in confirmAction turns it back
		// on.
		canKillOnResume = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View ret = null;

		Log.d("FragmentVoiceLinkRecognition", "FragmentVoiceLinkRecognition: onCreateView closeOnresume=" + closeOnResume + " savedRecognitionResults=" + savedRecognitionResults);
		// Returns null and closes the fragment on the way back from an action, but builds the view
		// as usual while picker phrases are pending so onActivityResult can still use them.
		if (closeOnResume && savedRecognitionResults == null)
		{
			parent.finishCurrentFragment();
		}
		else
		{
			ret = super.onCreateView(inflater, container, savedInstanceState);
		}

		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("FragmentVoiceLinkRecognition", "FragmentVoiceLinkRecognition: onActivityResult requestCode=" + requestCode);
		switch (requestCode)
		{
			case REQUEST_PICK_CONTACT:
				if (resultCode == Activity.RESULT_OK)
				{
					// Only acts when phrases were saved before the picker opened; otherwise the
					// result is ignored and the fragment just closes.
					if (savedRecognitionResults != null)
					{
						// The picker returns IDs as strings, so they are parsed to long before
						// going into the bundle that addOrCreateVoiceLink reads with getLong.
						long    contactID = Long.parseLong(data.getExtras().getString(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						String  contactName = data.getExtras().getString(ContactsContract.Contacts.DISPLAY_NAME);
						long    phoneNumberID = Long.parseLong(data.getExtras().getString(ContactsContract.CommonDataKinds.Phone._ID));
						String  phoneNumber = data.getExtras().getString(ContactsContract.CommonDataKinds.Phone.NUMBER);
						Bundle  bundle = VoiceLinkHelper.buildVoiceLinkBundle(contactID, contactName, phoneNumberID, phoneNumber);
						// addOrCreateVoiceLink picks create or add from actionType, so the field
						// is switched for this one call according to whether the phone ID already
						// has a voice link, then restored.
						ACTION_TYPE savedActionTYpe = actionType;

						if (VoiceLinkHelper.exists(parent, phoneNumberID))
							actionType = ACTION_TYPE.ADD_VOICELINK;
						else
							actionType = ACTION_TYPE.CREATE_VOICELINK;
						addOrCreateVoiceLink(savedRecognitionResults, bundle);
						actionType = savedActionTYpe;
					}
				}
				// Cleared for any result code, cancelled ones included, so a later return cannot
				// store stale phrases.
				savedRecognitionResults = null;
				break;
		}
		Log.d("FragmentVoiceLinkRecognition", "FragmentVoiceLinkRecognition:onActivityResult end");
		// Reached for every request code, including the 0 used by calls and SMS, so returning from
		// any started activity closes this screen.
		parent.finishCurrentFragment();
	}

	/**
	 * Resolves spoken names to a single number. Example: two voice-link matches open
	 * FragmentChooseVoiceLink; no voice link but one contact with one phone goes straight to
	 * confirmAction. titles stays -1 for any type other than CALL or WRITE, such as PICK.
	 */
	public void launchVoiceLinkAction(final Commands.TYPE actionType, final ArrayList<String> recognitionResults)
	{
		ArrayList<VoiceLinkHelper.VoiceLinkData>  voiceLinkList;

		voiceLinkList = VoiceLinkHelper.findInVoiceLink(parent, recognitionResults);
		int titles = -1;
		if (actionType == Commands.TYPE.CALL)
			titles = R.array.garleza_voicelink_call;
		else if (actionType == Commands.TYPE.WRITE)
			titles = R.array.garleza_voicelink_write;
		if (voiceLinkList != null) // A voicelink has been found
		{
			if (voiceLinkList.size() == 1) // only one result
				confirmAction(actionType, voiceLinkList.get(0).contactName, voiceLinkList.get(0).phoneNumber);
			else
			{
				VoiceLinkAdapter adapter = new VoiceLinkAdapter(parent, R.layout.garleza_voicelink_content_list_item, false);
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChooseVoiceLink(adapter, titles, voiceLinkList, actionType), false);
			}
		}
		else // no contact already associated with that name
		{
			Log.e("FragmentVoiceLinkRecognition", "I'm feeling lucky !");
			// Fallback when no voice link matched: the same phrases are searched in the contacts.
			ArrayList<VoiceLinkHelper.ContactData>  dataList = VoiceLinkHelper.findInContacts(parent, recognitionResults);

			if (dataList != null && dataList.size() == 1) // One result in the agenda
			{
				ArrayList<String>  phoneList = VoiceLinkHelper.getPhoneNumberByContactID(parent, dataList.get(0).contactID);

				if (phoneList != null && phoneList.size() == 1)
					confirmAction(actionType, dataList.get(0).contactName, phoneList.get(0));
				else if (phoneList != null && phoneList.size() > 1) // one contact with multiple phones
				{
					ListStringAdapter  adapter = new ListStringAdapter(parent, R.layout.garleza_voicelink_content_list_item);
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChoosePhoneNumber(adapter, titles, phoneList, actionType, dataList.get(0).contactName), false);
				}
				else // contact without phone number
					parent.finishCurrentFragment();
			}
			else if (dataList != null && dataList.size() > 1)
			{
				ContactDataAdapter  adapter = new ContactDataAdapter(parent, R.layout.garleza_voicelink_content_list_item);
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChooseContact(adapter, titles, dataList, actionType), false);
			}
			else // no result
			{
				// Index 0 is the displayed text and index 1 the spoken text, the pairing every
				// message array in this class follows.
				String[]    message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_add_new_voicelink);
				String      displayMessage = message[0];
				String      readMessage = message[1];

				// Set before asking, so the screen closes on return unless YES leaves phrases
				// pending for the picker.
				closeOnResume = true;
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(displayMessage, readMessage)
				{
					@Override
					public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
					{
						// YES starts the contact picker with these phrases; every other key keeps
						// the base handling.
						if (keyEvent == FragmentKeyboard.KeyboardEventEnum.YES)
						{
							vibrate();
							FragmentVoiceLinkRecognition.this.createOrEditVoiceLinkFromRecognition(recognitionResults);
						}
						else
							super.handleKeyEvent(keyEvent);
					}
				}, true);
			}
		}
	}

	/**
	 * Chooses a message pair by action type and by whether a name is known, fills in the
	 * placeholders, then on confirmation calls, texts, or hands number and name back to the
	 * calling activity through setResult and finish.
	 */
	protected void confirmAction(final Commands.TYPE actionType, final String contactName, final String phoneNumber)
	{
		String[]    message;

		if (contactName == null || contactName.equals(""))
		{
			if (actionType == Commands.TYPE.CALL)
				message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_call_action_no_contact);
			else if (actionType == Commands.TYPE.WRITE)
				message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_send_action_no_contact);
			else
				message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_pick_action_no_contact);
		}
		else
		{
			if (actionType == Commands.TYPE.CALL)
				message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_call_action);
			else if (actionType == Commands.TYPE.WRITE)
				message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_send_action);
			else
				message = parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_recognition_confirm_pick_action);
		}

		// A null name shows as empty text; null and empty names have both already selected the
		// no-contact message arrays above.
		String      shownName = contactName != null ? contactName : "";
		String      formattedNumber = UtilityBox.getFormattedNumberToDisplay(parent, phoneNumber);
		// The displayed text takes the formatted number, while the spoken text gets its number
		// only after the possible explode step below.
		String      displayMessage = message[0].replace("$contactName", shownName).replace("$phoneNumber", formattedNumber);
		String      readMessage = message[1].replace("$contactName", shownName);
		// A number that isn't already formatted is spelled out with explodeNumber for speech only;
		// displayMessage already holds the plain form.
		if (!UtilityBox.isFormated(formattedNumber))
		 	formattedNumber = UtilityBox.explodeNumber(formattedNumber);
		readMessage = readMessage.replace("$phoneNumber", formattedNumber);
		// PICK leaves closeOnResume alone because it ends the whole activity rather than opening
		// another app.
		if (actionType == Commands.TYPE.CALL || actionType == Commands.TYPE.WRITE)
			closeOnResume = true;

		launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(displayMessage, readMessage, new Runnable()
		{
			@Override
			public void run()
			{
				if (actionType == Commands.TYPE.CALL)
				{
					// The call intent is requested on the UI thread; PhoneUtils answers through
					// getIntentCallResponse, which starts it.
					parent.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							PhoneUtils.get_intent_call(parent, phoneNumber, FragmentVoiceLinkRecognition.this);
						}
					});
				}
				else if (actionType == Commands.TYPE.WRITE)
					FragmentVoiceLinkRecognition.this.startActivityForResult(Utilities.create_sms_intent(phoneNumber), 0);
				else // Pick Action
				{
					Intent  intent = new Intent();

					intent.putExtra(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
					intent.putExtra(ContactsContract.Contacts.DISPLAY_NAME, contactName);
					parent.setResult(Activity.RESULT_OK, intent);
					parent.finish();
				}
			}
		})
		{
			@Override
			public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
			{
				// Declining sets both the base flag and closeOnResume so this screen closes on
				// return; the base handler still processes the key afterwards.
				if (keyEvent == FragmentKeyboard.KeyboardEventEnum.NO)
				{
					FragmentVoiceLinkRecognition.this.canKillOnResume = true;
					FragmentVoiceLinkRecognition.this.closeOnResume = true;
				}
				super.handleKeyEvent(keyEvent);
			}
		});
	}

	public void createOrEditVoiceLinkFromRecognition(ArrayList<String> recognitionResults)
	{
		// Copied so later changes to the caller's list cannot alter the phrases stored when the
		// picker returns.
		savedRecognitionResults = new ArrayList<String>(recognitionResults);
		// The picker must return contact ID, display name, phone ID and number as string extras,
		// since onActivityResult reads them with getString.
		Intent  intent = new Intent("com.garleza.action.PICK_CONTACT");
		intent.putExtra("GARLEZA_ACTION_FROM", "voicelink");
		startActivityForResult(intent, REQUEST_PICK_CONTACT);
	}

	public void addOrCreateVoiceLink(ArrayList<String> recognitionResults)
	{
		// Reads the fragment arguments, which must carry contact ID, name, phone ID and number
		// under the ContactsContract keys read below.
		addOrCreateVoiceLink(recognitionResults, getArguments());
	}

	public void addOrCreateVoiceLink(ArrayList<String> recognitionResults, Bundle arguments)
	{
		// Bundle getters give 0 for missing longs and null for missing strings.
		long            contactID = arguments.getLong(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		String          contactName = arguments.getString(ContactsContract.Contacts.DISPLAY_NAME);
		long            phoneNumberID = arguments.getLong(ContactsContract.CommonDataKinds.Phone._ID);
		String          phoneNumber = arguments.getString(ContactsContract.CommonDataKinds.Phone.NUMBER);
		VoiceLinkHelper.VoiceLinkData   voiceLinkData;

		// Only CREATE_VOICELINK builds a fresh record; any other type loads the stored record for
		// this phone ID and appends to it.
		if (actionType == ACTION_TYPE.CREATE_VOICELINK)
			voiceLinkData = new VoiceLinkHelper.VoiceLinkData(phoneNumberID, phoneNumber, contactID, contactName);
		else
			voiceLinkData = VoiceLinkHelper.getVoiceLinkData(parent, phoneNumberID);
		voiceLinkData.addRecognitionResult(recognitionResults);
		voiceLinkData.save(parent);
	}

	@Override
	public void parseRecognitionResults(Bundle recognitionResults)
	{
		// A null bundle or a null extracted list does nothing, leaving the fragment open.
		if (recognitionResults != null) // Decodage du resultat s'il existe
		{
			ArrayList<String>   data = extractStringArrayList(recognitionResults);

			if (data != null)
			{
				for (String result : data)
					Log.e("FragmentVoiceLinkRecognition", "result = " + result);

				switch (actionType)
				{
					case RECOGNITION:
					case PICK_VOICELINK:
						// An empty list skips doRecognition, so nothing happens and the screen
						// stays.
						if (data.size() > 0) // on a une chance d'avoir compris qqch
							doRecognition(data);
						break;

					case CREATE_VOICELINK:
					case ADD_VOICELINK:
						if (data.size() > 0) // on a une chance d'avoir compris qqch
							addOrCreateVoiceLink(data);
						// Storing modes close after one pass even when no phrase was heard.
						parent.finishCurrentFragment();
						break;
				}
			}
		}
	}

	// Dispatches the recognized command: voicemail, shortcut, spoken number or contact name
	private void  doRecognition(ArrayList<String> command)
	{
		if (command != null && command.size() != 0)
		{
			for (int i = 0; i < command.size(); ++i)
				Log.e("FragmentVoiceLinkRecognition", "result=" + command.get(i));

			final Commands.ResultCommand    result;
			final Commands                  commands = new Commands(parent);

			// A null result means no command was recognised, and nothing further happens.
			result = commands.launchCommand(command);
			Log.e("FragmentVoiceLinkRecognition", "type = " + (result != null ? result.type : null));
			if (result != null) // On a reconnu une commande speciale
			{
				// Voicemail is checked on type, shortcuts on extra_type, then a literal number,
				// then a list of names; the first match wins.
				if (result.type == Commands.TYPE.VOICEMAIL) // Apel Voicemail
				{
					final TelephonyManager telephony = (TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);

					// With no voicemail number an error screen opens whose first action opens the
					// voicemail editor and whose second makes this screen close on return.
					if (telephony.getVoiceMailNumber() == null || telephony.getVoiceMailNumber().equals("")) // No voicemail number
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentError(parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_no_voicemail)[0], parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_no_voicemail)[1],
						new Runnable()
						{
							@Override
							public void run()
							{
								launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEditVoicemail(null), false);
							}
						},
						new Runnable()
						{
							@Override
							public void run()
							{
								closeOnResume = true;
							}
					}), true);
					else // Voice mail number found
					{
						// In pick mode the voicemail number is confirmed for return, with its name
						// looked up by number.
						if (actionType == ACTION_TYPE.PICK_VOICELINK)
							confirmAction(Commands.TYPE.PICK, Utilities.getNameByNum(telephony.getVoiceMailNumber(), parent.getContentResolver()), telephony.getVoiceMailNumber());
						else
						{
							parent.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									PhoneUtils.get_intent_call(parent, telephony.getVoiceMailNumber(), FragmentVoiceLinkRecognition.this);
								}
							});
						}
					}
				}
				else if (result.extra_type == Commands.TYPE.SHORTCUT) // Shortcut Call/Send
				{
					Log.e("FragmentVoiceLinkRecognition", "type=" + result.type);
					// A shortcut_number of -1 marks a shortcut command that could not be parsed.
					if (result.shortcut_number == -1) // Exception in shortcut command
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentError(parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_shortcut_error)[0], parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_shortcut_error)[1]), false);
					else
					{
						ShortcutsHelper     shortcutsHelper = new ShortcutsHelper(parent);
						String              number = shortcutsHelper.getShortcutNumber(result.shortcut_number);
						String              contactName = shortcutsHelper.getShortcutDisplayName(result.shortcut_number);

						if (number != null) // Do the action for the shortcut
						{
							if (actionType == ACTION_TYPE.PICK_VOICELINK)
								confirmAction(Commands.TYPE.PICK, contactName, number);
							else if (result.type == Commands.TYPE.SHORTCUT) // In case we are only calling the shortcut
								confirmAction(Commands.TYPE.CALL, contactName, number);
							else // Call/Send
								confirmAction(result.type, contactName, number);
						}
						else
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentError(parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_shortcut_no_such_shortcut)[0] + " " + result.shortcut_number, parent.getResources().getStringArray(R.array.garleza_voicelink_voicelink_shortcut_no_such_shortcut)[1] + " " + result.shortcut_number), false);
					}
				}
				else if (result.phone_number != null) // PhoneNumber found straight in the command
				{
					// The name for the confirmation is looked up from the spoken number; in pick
					// mode PICK replaces the command's own type.
					if (actionType == ACTION_TYPE.PICK_VOICELINK)
						confirmAction(Commands.TYPE.PICK, Utilities.getNameByNum(result.phone_number, parent.getContentResolver()), result.phone_number);
					else
						confirmAction(result.type, Utilities.getNameByNum(result.phone_number, parent.getContentResolver()), result.phone_number);
				}
				else if (result.list_result != null) // Alternatives list result -> Need to choose in the agenda
				{
					// In pick mode PICK replaces the recognised type before the name lookup
					// begins.
					if (actionType == ACTION_TYPE.PICK_VOICELINK)
						launchVoiceLinkAction(Commands.TYPE.PICK, result.list_result);
					else
						launchVoiceLinkAction(result.type, result.list_result);
				}
			}
		}
	}

	@Override
	public void getIntentCallResponse(Intent intentCall)
	{
		// Started with request code 0, so onActivityResult only closes this fragment when the call
		// returns.
		startActivityForResult(intentCall, 0);
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
	{
		return new FragmentKeyboard.NavigationKeyboardBuilder()
				.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
				.buildAsList();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
	{
		// The base handler runs first; MENU and GLOBAL_MENU then open the voice-link list only
		// when UtilityBox.isClariaZoomPlaystore is true.
		super.handleKeyEvent(keyEvent);
		switch (keyEvent)
		{
			case MENU:
			case GLOBAL_MENU:
				if (UtilityBox.isClariaZoomPlaystore(parent))
				{
					VoiceLinkAdapter    adapter = new VoiceLinkAdapter(parent, R.layout.garleza_voicelink_content_list_item);
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentVoiceLinkList(adapter, R.array.garleza_voicelink_voicelink_associationlist_title), false);
				}
		}
	}
}

/*
 * Shows one APN's settings as a list of editable fields and lets the user change each field, save
 * a new or changed APN, or delete it. Text and number rows open an edit screen. Protocol, bearer
 * and authentication rows open a pick list, whose inner class writes the choice into the shared
 * ApnField and sets changeRow; when this screen's view is rebuilt, the cursor then moves on a row.
 * The SUBMIT row gathers the fields into an InformationAPN, checks name, MCC, MNC and APN, and
 * sends it to the manager. The manager's answers come back through requestListener and
 * RequestHandler, which redraw the list or close the screen.
 */
package com.garleza.settings.connection.telephony.apn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.apn.InformationAPN;
import com.garleza.apn.GarlezaManagerAPN;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamicEditable;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.settings.connection.telephony.apn.ApnHelper.ApnField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 
 * This Screen gathers the different information about an APN (name, apn, port, mcc ...)
 * and lets the user edit, create or delete it.
 *
 */
public class FragmentScreenModifyApn extends FragmentScreenListDynamicEditable {
	
	/**
	 * Set by the pick-list screens after they store a value. The next onCreateView reads it once
	 * to step the cursor down a row and reopen the keyboard, then clears it.
	 */
	private boolean changeRow = false;
	/**
	 * APN being edited, or null when creating one. At SUBMIT, null sends the fields to createApn
	 * and non-null sends them to modifyApn. After a successful save it is replaced by the
	 * manager's response.
	 */
	private InformationAPN apn = null;
	
	/**
	 * Obtained in onCreate. Every use checks it for null, so without a manager saving, deleting
	 * and listener registration do nothing.
	 */
	private GarlezaManagerAPN manager;
	
	/**
	 * Lets fill_adapter run only on the first view creation, so returning from an edit or pick
	 * screen keeps the user's changes instead of reloading them from apn.
	 */
	private boolean firstTime = true;
	/**
	 * Created in onCreate. That happens before onCreateView can call fill_adapter or register the
	 * listener, and both of those post to it.
	 */
	private RequestHandler mHandler;
	/**
	 * Set when a delete is confirmed. The next onCreateView clears it and asks the parent to close
	 * this screen.
	 */
	private boolean killOnResume = false;
	
	/**
	 * Receives the answers to the insert or update requests sent by createApn and modifyApn.
	 * Success is passed to mHandler rather than closing the screen directly, so the close runs on
	 * the thread that created mHandler in onCreate.
	 */
	private RequestListener requestListener = new RequestListener() {
		
		@Override
		public void answerInsertUpdateSucceed(InformationAPN response) {
			Log.e("FragmentScreenModifyApn", "answerInsertUpdateSucceed");
			apn = response;
			Message m = mHandler.obtainMessage(1); //we close this screen once the APN is saved
			m.sendToTarget();
		}
		
		@Override
		public void answerInsertUpdateFailed() {
			Log.e("FragmentScreenModifyApn", "answerInsertUpdateFailed");
			// On failure the screen stays open with every edit kept, and a warning is shown on
			// top.
			launchWarningScreen(R.array.garleza_settings_message_apn_insert_failed);
		}
		
	};
	

	/**
	 * Runs UI work posted by this screen: what 0 redraws the list after fill_adapter has loaded
	 * values, and what 1 closes the screen after a save succeeds. Any other value is only logged.
	 */
	public class RequestHandler extends Handler {
		   @Override
		   public void handleMessage(Message msg) {
		      super.handleMessage(msg);
		      Log.e("FragmentScreenModifyApn", "what="+msg.what);
		      switch(msg.what) {
		      case 0:
		    	  getAdapter().notifyDataSetChanged();
		    	  break;
		      case 1:
		    	  parent.finishCurrentFragment();
		    	  break;
		      }
		   }
	};
	
	public FragmentScreenModifyApn() {}
	
	public FragmentScreenModifyApn(InformationApnAdapter adapter, int title, InformationAPN apn) {
		super(adapter, title);
		this.apn = apn;
	}
	
	/**
	 * Picks the keyboards offered for the row under the cursor. Free-text fields get the lower,
	 * numeric and upper layouts; MCC, MNC and both port fields get numeric only; the pick-list
	 * rows and SUBMIT get the menu keyboard only. A cursor index equal to or past the field count
	 * falls back to the text layouts.
	 */
	@Override
	public LinkedList<KeyboardType> getKeyBoardTypeList() {
		if (mAdapter != null) {
			ArrayList<ApnField> fields = ((InformationApnAdapter) mAdapter).getAPNFields();
			if (getIndexCursor() >= fields.size()) { //cursor is past the APN fields
				return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.LETTER_LOWER, KeyboardType.NUMERIC, KeyboardType.LETTER_UPPER));
			}
			else {
				switch(fields.get(getIndexCursor()).type) {
				case NAME:
				case APN:
				case PROXY:
				case SERVER:
				case USERNAME:
				case PASSWORD:
				case MMSC:
				case MMS_PROXY:
				case APNTYPE:
					return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.LETTER_LOWER, KeyboardType.NUMERIC, KeyboardType.LETTER_UPPER));
				case MCC:
				case MNC:
				case PORT:
				case MMS_PORT:
					return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.NUMERIC));
				case APNPROTOCOL:
				case APNPROTOCOL_ROAMING:
				case BEARER:
				case AUTHTYPE:
				case SUBMIT:
					return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.MENU));
				}
			}
		}
		// Reached when there is no adapter or the field's type matches no case above.
		return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.LETTER_LOWER, KeyboardType.NUMERIC, KeyboardType.LETTER_UPPER));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager must exist before onCreateView, which registers requestListener on it.
		manager = GarlezaManagerAPN.obtainGarlezaManagerAPN(parent, getGarlezaGlobalSystemSettings());
		mHandler = new RequestHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A confirmed delete set this flag. The parent is asked to close this screen, but the view
		// is still built and returned below.
		if (killOnResume) {
			killOnResume = false;
			parent.finishCurrentFragment();
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setDividerHeight(5);
		// Registered on each view creation so this screen gets the answers to its own insert and
		// update requests.
		if (manager != null)
			manager.setAPNRequestListener(requestListener);
		// Loads apn into the fields only once; later view creations keep whatever the user has
		// edited.
		if (apn != null && firstTime) {
			firstTime = false;
			fill_adapter();
		}
		// A pick list set this just before closing. The code advances to the next row, scrolls to
		// it and reopens the keyboard, so picking a value on row 14 leaves the cursor on row 15.
		if (changeRow) {
			setIndexCursor(getIndexCursor() + 1);
			listViewMenu.setSelection(getIndexCursor());
			changeRow = false;
			launchKeyBoard(0);
		}
		return view;
	}
	
	/**
	 * Copies each value of apn into the field of matching type; SUBMIT has no case. Any field
	 * whose text is still null, SUBMIT included, becomes an empty string, so the save paths can
	 * call trim and equals on it. The method ends by posting what 0 so mHandler redraws the list.
	 */
	private void fill_adapter() {
		if (apn != null) {
			ArrayList<ApnField> fields = ((InformationApnAdapter) mAdapter).getAPNFields();
			for(ApnField i : fields) {
				switch(i.type) {
				case NAME:
					i.text = apn.getName();
					break;
				case APN:
					i.text = apn.getApn();
					break;
				case PROXY:
					i.text = apn.getProxy();
					break;
				case SERVER:
					i.text = apn.getServer();
					break;
				case USERNAME:
					i.text = apn.getUser();
					break;
				case PASSWORD:
					i.text = apn.getPassword();
					break;
				case MMSC:
					i.text = apn.getMmsc();
					break;
				case MMS_PROXY:
					i.text = apn.getMmsProxy();
					break;
				case APNTYPE:
					i.text = apn.getType();
					break;
				case MCC:
					i.text = apn.getMcc();
					break;
				case MNC:
					i.text = apn.getMnc();
					break;
				case PORT:
					i.text = apn.getPort();
					break;
				case MMS_PORT:
					i.text = apn.getMmsPort();
					break;
				case APNPROTOCOL_ROAMING:
					i.text = apn.getRoamingProtocol();
					break;
				case APNPROTOCOL:
					i.text = apn.getProtocol();
					break;
				case BEARER:
					i.text = apn.getBearer();
					break;
				case AUTHTYPE:
					i.text = apn.getAuthtype();
					break;
				}
				if (i.text == null)
					i.text = "";
			}
			Message m = mHandler.obtainMessage(0); //we refresh the list with the APN's values
			m.sendToTarget();
		}
	}
	
	/**
	 * MENU opens the APN edit menu when the cursor is on a real row. Otherwise, a number key on a
	 * text or numeric field opens the edit screen seeded with that key, so typing starts editing
	 * at once; other keys go to the parent class. YES then runs the same action as a tap on the
	 * current row.
	 */
	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		int position = getIndexCursor() ;
		if (event == KeyboardEventEnum.MENU) {
			super.handleKeyEvent(event);
			// super has already handled MENU; the menu opens only while the cursor lies inside the
			// real row count.
			if (getRealCount() > 0 && position < getRealCount()) {
				launchContextualMenuScreen(getGlobalMenuScreen());
			}
		}
		else {
			// With an untranslated keyboard, the key's own translated digit goes to the edit
			// screen. With a translated keyboard, the first character of the key's row in
			// keyboardTranslator.used goes instead.
			if(!getCurrentKeyBoardType().needsToBeTranslated()) {
				switch(event) {
				case ZERO:
				case ONE:
				case TWO:
				case THREE:
				case FOUR:
				case FIVE:
				case SIX:
				case SEVEN:
				case EIGHT:
				case NINE:
				case TEN:
				case ELEVEN:
					// Rows past the field list, such as SUBMIT, take no number input.
					if (position >= ((InformationApnAdapter) mAdapter).getAPNFields().size())
						break;
					ApnField field = ((InformationApnAdapter) mAdapter).getAPNFields().get(position);
					switch(field.type) {
					case NAME:
					case APN:
					case PROXY:
					case SERVER:
					case USERNAME:
					case PASSWORD:
					case MMSC:
					case MMS_PROXY:
					case APNTYPE:
					case MCC:
					case MNC:
					case PORT:
					case MMS_PORT:
						// The edit screen receives the ApnField object itself rather than a copy
						// of its text.
						FragmentScreen fragment = new FragmentScreenEdit(-1, getIndexCursor(), field);
						Bundle bundle = new Bundle();
						// The edit screen gets the typed key as text under EXTRA_KEY_TOUCHED and
						// the raw event under EXTRA_INITIAL_KEYEVENT_CONTENT.
						bundle.putString("EXTRA_KEY_TOUCHED", ""+KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent));
						bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
						fragment.setArguments(bundle);
						launchNewFragment(FragmentScreenType.SCREEN, fragment, true);
						break;
					}
					break;
				default:
					super.handleKeyEvent(event);
					break;
				}
			}
			else {
				switch(event) {
				case ZERO:
				case ONE:
				case TWO:
				case THREE:
				case FOUR:
				case FIVE:
				case SIX:
				case SEVEN:
				case EIGHT:
				case NINE:
				case TEN:
				case ELEVEN:
				case TWELVE:
					if (position >= ((InformationApnAdapter) mAdapter).getAPNFields().size())
						break;
					ApnField field = ((InformationApnAdapter) mAdapter).getAPNFields().get(position);
					// Row index into keyboardTranslator.used; column 0 of that row is the
					// character sent to the edit screen.
					int positionKey = KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent);
					switch(field.type) {
					case NAME:
					case APN:
					case PROXY:
					case SERVER:
					case USERNAME:
					case PASSWORD:
					case MMSC:
					case MMS_PROXY:
					case APNTYPE:
					case MCC:
					case MNC:
					case PORT:
					case MMS_PORT:
						// Any error while building or launching the edit screen, such as an index
						// outside keyboardTranslator.used, is logged and the key is dropped.
						try {
							FragmentScreen fragment = new FragmentScreenEdit(-1, getIndexCursor(), field);
							Bundle bundle = new Bundle();
							bundle.putString("EXTRA_KEY_TOUCHED", ""+keyboardTranslator.used[positionKey][0]);
							bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
							fragment.setArguments(bundle);
							launchNewFragment(FragmentScreenType.SCREEN, fragment, true);
						} catch (Throwable e) {
							Log.e("FragmentScreenModifyApn", "", e);
						}
						break;
					}
					break;
				default:
					super.handleKeyEvent(event);
					break;
				}
			}
				
			// Runs after the switches above, so YES first reaches the parent class through default
			// and then opens the current row's action.
			switch(event) {
			case YES:
				launchAction(getIndexCursor());
				break;
			}
		}
	}
	
	/**
	 * Taps do nothing in blind mode. Otherwise the phone vibrates and the action runs for the
	 * tapped list position, not for the cursor.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (!parent.isBlindMode) {
			vibrate();
			launchAction(position);
		}
	}
	
	/**
	 * Acts on the type of the field at position. Text and numeric fields open an edit screen
	 * seeded with the current text; protocol, bearer and authentication fields open their pick
	 * lists; SUBMIT saves. Positions at or beyond the real count are ignored.
	 */
	public void launchAction(int position) {
		if (getRealCount() > 0 && position < getRealCount()) {
			ApnField field = ((InformationApnAdapter) mAdapter).getAPNFields().get(position);
			switch(field.type) {
			case NAME:
			case APN:
			case PROXY:
			case SERVER:
			case USERNAME:
			case PASSWORD:
			case MMSC:
			case MMS_PROXY:
			case APNTYPE:
			case MCC:
			case MNC:
			case PORT:
			case MMS_PORT:
				FragmentScreen fragment = new FragmentScreenEdit(-1, getIndexCursor(), field);
				Bundle bundle = new Bundle();
				bundle.putString("EXTRA_INITIAL_CONTENT", field.text);
				
				fragment.setArguments(bundle);
				launchNewFragment(FragmentScreenType.SCREEN, fragment, true);
				break;
			case APNPROTOCOL_ROAMING:
			case APNPROTOCOL:
				launchNewFragment(FragmentScreenType.SCREEN, new FragmentListProtocol(R.array.garleza_settings_menu_list_protocols, R.layout.layout_list_item, R.array.garleza_settings_title_list_protocols, field), true);
				break;
			case BEARER:
				launchNewFragment(FragmentScreenType.SCREEN, new FragmentListBearer(R.array.garleza_settings_menu_list_bearers, R.layout.layout_list_item, R.array.garleza_settings_title_list_bearers, field), true);
				break;
			case AUTHTYPE:
				launchNewFragment(FragmentScreenType.SCREEN, new FragmentListAuthType(R.array.garleza_settings_menu_list_authtypes, R.layout.layout_list_item, R.array.garleza_settings_title_list_authtypes, field), true);
				break;
			// apn is null only when this screen was opened without one, that is, to create a new
			// APN.
			case SUBMIT:
				if (apn == null)
					createApn();
				else
					modifyApn();
				break;
			}
		}
	}
	
	/**
	 * Writes every field's trimmed text into the existing apn, then checks name, MCC, MNC and APN
	 * in that order and shows the warning for the first one missing. Only a complete APN goes to
	 * the manager. The fields are copied before the checks, so a rejected save still leaves apn
	 * holding the edited values. For example, name "Home", MCC "123" and an empty MNC shows the
	 * MNC warning and sends nothing.
	 */
	private void modifyApn() {
		for(ApnField apnField : ((InformationApnAdapter) mAdapter).getAPNFields()) {
			if (apnField != null) {
				switch(apnField.type) {
				case NAME:
					apn.setName(apnField.text.trim());
					break;
				case APN:
					apn.setApn(apnField.text.trim());
					break;
				case PROXY:
					apn.setProxy(apnField.text.trim());
					break;
				case SERVER:
					apn.setServer(apnField.text.trim());
					break;
				case USERNAME:
					apn.setUser(apnField.text.trim());
					break;
				case PASSWORD:
					apn.setPassword(apnField.text.trim());
					break;
				case MMSC:
					apn.setMmsc(apnField.text.trim());
					break;
				case MMS_PROXY:
					apn.setMmsProxy(apnField.text.trim());
					break;
				case APNTYPE:
					apn.setType(apnField.text.trim());
					break;
				case MCC:
					apn.setMcc(apnField.text.trim());
					break;
				case MNC:
					apn.setMnc(apnField.text.trim());
					break;
				case PORT:
					apn.setPort(apnField.text.trim());
					break;
				case MMS_PORT:
					apn.setMmsPort(apnField.text.trim());
					break;
				case APNPROTOCOL_ROAMING:
					apn.setRoamingProtocol(apnField.text.trim());
					break;
				case APNPROTOCOL:
					apn.setProtocol(apnField.text.trim());
					break;
				case BEARER:
					apn.setBearer(apnField.text.trim());
					break;
				case AUTHTYPE:
					apn.setAuthtype(apnField.text.trim());
					break;
				}
			}
		}
		//Last check
		if (apn.getName() == null || apn.getName().equals("")) {
			launchWarningScreen(R.array.garleza_settings_message_field_name_missing);
		} 
		else if (apn.getMcc() == null || apn.getMcc().equals("") || apn.getMnc() == null || apn.getMnc().equals("")) {
			if (apn.getMcc() == null || apn.getMcc().equals("")) {
				launchWarningScreen(R.array.garleza_settings_message_field_mcc_missing);
				return;
			}
			else if (apn.getMnc() == null || apn.getMnc().equals("")) {
				launchWarningScreen(R.array.garleza_settings_message_field_mnc_missing);
				return;
			}
		} 
		else if (apn.getApn() == null || apn.getApn().equals("")) {
			launchWarningScreen(R.array.garleza_settings_message_field_apn_missing);
		} 
		else {
			if (manager != null)
				manager.requestInsertUpdate(apn);
		}
	}
	
	
	/**
	 * Collects the non-blank fields into locals, leaving blank ones null. It then requires name,
	 * MCC, MNC and APN in that order before building a new InformationAPN. Unlike modifyApn, the
	 * values are stored untrimmed; trim only decides whether a field is blank.
	 */
	private void createApn() {
		String authtype = null;
		String bearer = null;
		String mcc = null;
		String mmsc = null;
		String mmsPort = null;
		String mmsProxy = null;
		String mnc = null;
		String name = null;
		String password = null;
		String port = null;
		String protocol = null;
		String roamingProtocol = null;
		String type = null;
		String proxy = null;
		String server = null;
		String user = null;
		String apn = null;
		for(ApnField apnField : ((InformationApnAdapter) mAdapter).getAPNFields()) {
			if (apnField != null && !apnField.text.trim().equals("")) {
				switch(apnField.type) {
				case NAME:
					name = apnField.text;
					break;
				case APN:
					apn = apnField.text;
					break;
				case PROXY:
					proxy = apnField.text;
					break;
				case SERVER:
					server = apnField.text;
					break;
				case USERNAME:
					user = apnField.text;
					break;
				case PASSWORD:
					password = apnField.text;
					break;
				case MMSC:
					mmsc = apnField.text;
					break;
				case MMS_PROXY:
					mmsProxy = apnField.text;
					break;
				case APNTYPE:
					type = apnField.text;
					break;
				case MCC:
					mcc = apnField.text;
					break;
				case MNC:
					mnc = apnField.text;
					break;
				case PORT:
					port = apnField.text;
					break;
				case MMS_PORT:
					mmsPort = apnField.text;
					break;
				case APNPROTOCOL_ROAMING:
					roamingProtocol = apnField.text;
					break;
				case APNPROTOCOL:
					protocol = apnField.text;
					break;
				case BEARER:
					bearer = apnField.text;
					break;
				case AUTHTYPE:
					authtype = apnField.text;
					break;
				}
			}
		}
		if (name == null) {
			launchWarningScreen(R.array.garleza_settings_message_field_name_missing);
		} 
		else if (mcc == null || mnc == null) {
			if (mcc == null) {
				launchWarningScreen(R.array.garleza_settings_message_field_mcc_missing);
				return;
			}
			else if (mnc == null) {
				launchWarningScreen(R.array.garleza_settings_message_field_mnc_missing);
				return;
			}
		}
		else {
			//build the numeric with the mcc and mnc:
			String numeric = mcc + mnc;
			// With MCC "123" and MNC "45", numeric is "12345". It is built before the APN check
			// but used only once the APN is present.
			if (apn == null) 
				launchWarningScreen(R.array.garleza_settings_message_field_apn_missing);
			else { 
				// Passes an empty string in the slot after type and true before bearer, whatever
				// the fields hold.
				InformationAPN newApn = new InformationAPN(name, numeric, mcc, mnc, apn, user, server, password, proxy, port, mmsProxy, mmsPort, mmsc, authtype, type, "", protocol, roamingProtocol, true, bearer);
				if (manager != null)
					manager.requestInsertUpdate(newApn);
			}
		}
	}
	
	/**
	 * Shows a yes/no screen using item 0 and item 1 of the given string array, so the array needs
	 * at least two items.
	 */
	public void launchWarningScreen(int stringArray) {
		launchNewFragment(FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(parent.getResources().getStringArray(stringArray)[0], 
				parent.getResources().getStringArray(stringArray)[1]), true);
	}
	
	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return true;
	} 
	
	/**
	 * Builds a fresh menu each time, bound to apn as it is at that moment. With a null apn, a
	 * confirmed delete still sets killOnResume but sends no request.
	 */
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentEditApnMenu(R.array.garleza_settings_menu_apn_edit_menu, R.layout.layout_list_item, R.array.garleza_settings_title_apn_edit_menu, apn);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { //to handle the back key and send a no.
			super.handleKeyEvent(KeyboardEventEnum.NO);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * As an inner class, it shares killOnResume and manager with the enclosing screen, which is
	 * how a delete closes that screen.
	 */
	public class FragmentEditApnMenu extends FragmentScreenListMenu {
		
		private InformationAPN apn;
		
		public FragmentEditApnMenu(int menuId, int layoutListItem, int title, InformationAPN apn) {
			super(menuId, layoutListItem, title);
			this.apn = apn;
		}
		
		/**
		 * Asks for confirmation first. Only the confirm runnable marks the enclosing screen to
		 * close and sends the delete request.
		 */
		public void delete() {
			Runnable deleteMessage = new Runnable() {
				@Override
				public void run() {
					killOnResume = true;
					if (manager != null) {
						if (apn != null)
							manager.requestDelete(apn);
					}
				}
			};
			launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_settings_message_delete_apn)[0], 
					parent.getResources().getStringArray(R.array.garleza_settings_message_delete_apn)[1], deleteMessage));
		}
	}
	
	/**
	 * Pick list used for both protocol rows. Each choice writes a fixed string into the shared
	 * field, marks the enclosing screen to advance a row, and closes this list.
	 */
	public class FragmentListProtocol extends FragmentScreenListMenu {
		
		private ApnField field;
		
		public FragmentListProtocol(int menuId, int layoutListItem, int title, ApnField field) {
			super(menuId, layoutListItem, title);
			this.field = field;
		}
		
		public void protocol_ipv4() {
			field.text = "IP";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void protocol_ipv6() {
			field.text = "IPV6";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void protocol_ipv46() {
			field.text = "IPV4V6";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
	}
	
	/**
	 * Same pattern as the protocol list, but stores the bearer choice as a number string.
	 */
	public class FragmentListBearer extends FragmentScreenListMenu {
		
		private ApnField field;
		
		public FragmentListBearer(int menuId, int layoutListItem, int title, ApnField field) {
			super(menuId, layoutListItem, title);
			this.field = field;
		}
		
		public void bearer_lte() {
			field.text = "14";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void bearer_ehrpd() {
			field.text = "13";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void bearer_unspecified() {
			field.text = "0";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
	}
	
	/**
	 * Same pattern for the authentication type, which stores one of four number strings.
	 */
	public class FragmentListAuthType extends FragmentScreenListMenu {
		
		private ApnField field;
		
		public FragmentListAuthType(int menuId, int layoutListItem, int title, ApnField field) {
			super(menuId, layoutListItem, title);
			this.field = field;
		}
		
		public void authtype_none() {
			field.text = "0";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void authtype_pap() {
			field.text = "1";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void authtype_chap() {
			field.text = "2";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
		
		public void authtype_pap_chap() {
			field.text = "3";
			FragmentScreenModifyApn.this.setChangeRow(true);
			parent.finishCurrentFragment();
		}
	} 
	
	/**
	 * Called by the pick lists before they close; onCreateView reads the flag and clears it.
	 */
	public void setChangeRow(boolean changeRow) {
		this.changeRow = changeRow;
	}

}

/*
 * Lists the operator's APNs from GarlezaManagerAPN and lets the user pick one, or open menus to
 * create, edit, delete or restore APNs. onCreate obtains the manager and registers the listener
 * before onCreateView asks for the list. The list answer fills the adapter and then asks for the
 * selected id. Each of the list and selected-id answers posts message 0 to RequestHandler, which
 * refreshes the list, clamps the cursor and reads the current row aloud. Delete and restore
 * successes reload the whole list, and a successful select re-reads the selected id.
 */
package com.garleza.settings.connection.telephony.apn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.apn.InformationAPN;
import com.garleza.apn.GarlezaManagerAPN;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

import java.util.ArrayList;

public class FragmentScreenListAPN extends FragmentScreenListDynamic{

	private GarlezaManagerAPN manager;
	/**
	 * Created in onCreate, so its messages run on the thread that created the fragment. Manager
	 * callbacks post to it instead of touching the list directly.
	 */
	private RequestHandler mHandler;
	
	private RequestListener requestListener = new RequestListener() {

		@Override
		public void answerOperatorAPNlistResult(InformationAPN[] apns) {
			// Copies the array into a new list for the adapter, then requests the selected id so
			// the star follows the new rows.
			ArrayList<InformationAPN> apnsList = new ArrayList<InformationAPN>();
			for(int i=0; i<apns.length; i++){
				apnsList.add(apns[i]);
			}
			Log.e("FragmentScreenListAPN", "apns.length=" + apns.length);
			((APNAdapter) mAdapter).setAPNArray(apnsList);
			if(manager!=null){
				manager.requestGetSelectedAPN();
			}
			// This first refresh shows the new rows. A second refresh follows when the selected id
			// arrives.
			Message m = mHandler.obtainMessage(0);
			m.sendToTarget();
			
		}
		
		@Override
		public void answerOperatorAPNlistFailed() {
			Log.e("FragmentScreenListAPN", "answerAllAPNlistFailed");
		}
		
		@Override
		public void answerDeleteFailed() {
			Log.e("FragmentScreenListAPN", "answerDeleteFailed");
		}
		
		@Override
		public void answerDeleteSucceed() {
			// After a delete the full list is fetched again rather than removing the row locally.
			Log.e("FragmentScreenListAPN", "answerDeleteSucceed");
			if(manager!=null){
				manager.requestOperatorAPNlist();
			}
		}
		
		@Override
		public void answerGetSelectedApnSucceed(String apnID) {
			Log.e("FragmentScreenListAPN", "answerGetSelectedApnSucceed id="+apnID);
			getAdapter().setId(apnID);
			Message m = mHandler.obtainMessage(0);
			m.sendToTarget();
		}
		
		@Override
		public void answerGetSelectedApnFailed() {
			Log.e("FragmentScreenListAPN", "answerGetSelectedApnFailed");
		}
		
		@Override
		public void answerRestoreApnSucceed() {
			Log.e("FragmentScreenListAPN", "answerRestoreApnSucceed");
			if(manager!=null){
				manager.requestOperatorAPNlist();
			}
		}
		
		@Override
		public void answerRestoreApnFailed() {
			Log.e("FragmentScreenListAPN", "answerRestoreApnFailed");
		}
		
		@Override
		public void answerSetSelectedApnFailed() {
			Log.e("FragmentScreenListAPN", "answerSetSelectedApnFailed");
		}
		
		@Override
		public void answerSetSelectedApnSucceed() {
			// Selecting does not move the star directly. It moves once the re-read selected id
			// comes back through answerGetSelectedApnSucceed.
			if(manager!=null){
				manager.requestGetSelectedAPN();
			}
		}
	};

	public FragmentScreenListAPN(){

	}

	public FragmentScreenListAPN(APNAdapter adapter, int title, GarlezaManagerAPN manager){
		super(adapter, title);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new RequestHandler();
		// The listener must be set here, before onCreateView's list request, or that answer would
		// not reach this screen.
		manager = GarlezaManagerAPN.obtainGarlezaManagerAPN(parent, getGarlezaGlobalSystemSettings());
		manager.setAPNRequestListener(requestListener);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if(manager!=null){
			manager.requestOperatorAPNlist();
		}
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Clicks do nothing in blind mode, where selection goes through the keyboard events in
		// handleKeyEvent.
		if(!parent.isBlindMode && position >=0 && position <= getRealCount()){
			vibrate();
			setIndexCursor(position);
			launchAction(position);
		}

	}

	@Override
	public void playAtResume(int cpt) {

	}

	private void launchAction(int position){
		// Positions past the list are ignored. The choice is only confirmed through the manager's
		// asynchronous answer.
		if(position < getRealCount()){
			if(manager!=null){
				manager.requestSetSelectedAPN(getAdapter().getAPNArray().get(position));
			}
		}
	}

	@Override
	public void handleKeyEvent(
			com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);

		final int position = getIndexCursor();

		switch ( event ) {
		case YES:
			launchAction(position);
			break;
		case MENU:
			// MENU on a real row opens the per-APN menu. With an empty list it opens the global
			// menu with a null APN.
			if(getRealCount()>0 && position < getRealCount()){
				final InformationAPN apn = ((APNAdapter)mAdapter).getAPNArray().get(position);
				launchContextualMenuScreen(new FragmentListApnMenu(R.array.garleza_settings_menu_apn_list_menu, R.layout.layout_list_item, R.array.garleza_settings_title_apn_list_menu, apn));
			}
			else if(getRealCount()==0)
			{
				launchContextualMenuScreen(new FragmentListApnMenu(R.array.garleza_settings_menu_apn_list_menu_global, R.layout.layout_list_item, R.array.garleza_settings_title_apn_list_menu, null));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean isPositionIndicatorEnabled() {
		return true;
	}


	/**
	 * create opens the modify screen with an empty adapter and a null APN, while edit preloads the
	 * chosen APN into both the adapter and the screen.
	 */
	public class FragmentListApnMenu extends FragmentScreenListMenu{

		private InformationAPN apn = null;

		public FragmentListApnMenu(int menuId, int layoutListItem,
				int title, InformationAPN apn) {
			super(menuId, layoutListItem, title);
			this.apn = apn;
		}

		public void create(){
			final InformationApnAdapter adapter = new InformationApnAdapter(parent, R.layout.garleza_settings_list_apn_field, null);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenModifyApn(adapter, R.array.garleza_settings_title_apn_fields, null), true);
		}

		public void edit(){
			final InformationApnAdapter adapter = new InformationApnAdapter(parent, R.layout.garleza_settings_list_apn_field, apn);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenModifyApn(adapter, R.array.garleza_settings_title_apn_fields, apn), true);
		}

		public void delete(){
			// Given to the yes/no screen as its action. With a null APN, as in the global menu, it
			// does nothing.
			Runnable deleteMessage = new Runnable() {
				@Override
				public void run() {
					if(manager!=null && apn!=null){
						manager.requestDelete(apn);
					}
				}
			};
			launchContextualMenuScreen(
					new FragmentScreenScrollYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_settings_message_delete_apn)[0],
							parent.getResources().getStringArray(R.array.garleza_settings_message_delete_apn)[1], deleteMessage));
		}
		
		public void reset(){
			if(manager!=null){
				manager.requestRestoreDefaultAPN();
				// Closes the menu at once. The restore answer later reloads the list through
				// answerRestoreApnSucceed.
				parent.finishCurrentFragment();
			}
		}

	}

	@Override
	public APNAdapter getAdapter() {
		return ((APNAdapter) mAdapter);
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentListApnMenu(R.array.garleza_settings_menu_apn_list_menu_global, R.layout.layout_list_item, R.array.garleza_settings_title_apn_list_menu, null);
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int position) {
		// position must lie within the list, or get throws.
		final InformationAPN apn = ((APNAdapter)mAdapter).getAPNArray().get(position);
		return new FragmentListApnMenu(R.array.garleza_settings_menu_apn_list_menu_contextual, R.layout.layout_list_item, R.array.garleza_settings_title_apn_list_menu, apn);
	}
	
	public class RequestHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case 0:
                getAdapter().notifyDataSetChanged();
                // Keeps the cursor inside a shrunken list: a cursor at 5 with 3 rows moves to 2,
                // and an empty list gives 0.
                if(getIndexCursor()>=getRealCount()){
	                setIndexCursor(Math.max(getRealCount()-1, 0));
                }
                listViewMenu.setSelection(getIndexCursor());
	            String titleAudioString= getTitleAudio();
	            String dynamic = getAudioToReadOnScroll();
	            // Reads the screen title followed by the text for the current row.
	            launchAudioTask(61, titleAudioString + dynamic, true);
                break;
            default:
                break;
	        }
        }
    }

}

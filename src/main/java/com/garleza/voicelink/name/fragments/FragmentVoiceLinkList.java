/*
 * Shows the saved voice links as a dynamic list and turns a selection into an action. The list is
 * loaded in onCreateView and reloaded on every later onResume, so edits made on other screens show
 * up. Row 0 opens a contact picker, and onActivityResult passes the picked contact to a
 * recognition screen. Any other row opens a contextual menu for that entry. Both a touch
 * (onItemClick) and the YES key lead to launchAction.
 */
package com.garleza.voicelink.name.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.voicelink.fragments.FragmentVoiceLinkRecognition;
import com.garleza.voicelink.name.adapters.VoiceLinkAdapter;
import com.garleza.voicelink.name.fragments.menu.FragmentMenuAddVoiceLink;
import com.garleza.voicelink.name.helpers.VoiceLinkHelper;

import java.util.ArrayList;

public class FragmentVoiceLinkList extends FragmentScreenListDynamic {

	private ArrayList<VoiceLinkHelper.VoiceLinkData> voiceLinkData = null;
	/**
	 * Stays true through the first onResume, because onCreateView has just loaded the data and a
	 * second query would repeat it.
	 */
	private boolean firstLaunch=true;
	private VoiceLinkHelper.VOICELINK_NAME_ACTION action = VoiceLinkHelper.VOICELINK_NAME_ACTION.DEFAULT;
	private Handler mHandler = null;

	public FragmentVoiceLinkList(){}

	public FragmentVoiceLinkList(VoiceLinkAdapter adapter,int listIcon){
		super(adapter,listIcon);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstLaunch=true;
		// Created here so onActivityResult can post the delayed screen launch.
		mHandler = new Handler();
	}


	@Override
	public void onResume() {
		if(!this.firstLaunch){
			this.voiceLinkData = VoiceLinkHelper.getVoiceLinkDataList(this.parent);
			this.getAdapter().setContent(this.voiceLinkData);
			// If entries were deleted while away, the cursor may point past the end; for example,
			// with 5 rows and the cursor on 4, dropping to 3 rows moves the cursor and scroll to
			// row 2.
			if(this.getIndexCursor()>=this.getRealCount()){
				this.setIndexCursor(this.getRealCount()-1);
				this.listViewMenu.setSelectionFromTop(this.getRealCount()-1, 0);
			}
		}else{
			this.firstLaunch=false;
		}
		super.onResume();
	}


	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.voiceLinkData = VoiceLinkHelper.getVoiceLinkDataList(this.parent);
		this.getAdapter().setContent(this.voiceLinkData);
		return view;
	}




	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// Touches are ignored in blind mode, where selection goes through handleKeyEvent;
		// out-of-range positions are ignored too.
		if(!parent.isBlindMode&&position>=0&&position<this.getRealCount()){
			this.vibrate();
			this.setIndexCursor(position);
			this.launchAction(position);
		}
	}




	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEventCode) {
		super.handleKeyEvent(keyEventCode);
		switch(keyEventCode){
		case YES:
			this.launchAction(getIndexCursor());
			break;
		}
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled pick, does nothing.
		if(resultCode==Activity.RESULT_OK){
			// The picker returns IDs as strings in the extras, so they are parsed here; a missing
			// or non-numeric value makes parseLong throw.
			long contactID = Long.parseLong(data.getExtras().getString("contact_id"));
			String contactName = data.getExtras().getString("display_name");
			long phoneNumberID = Long.parseLong(data.getExtras().getString("_id"));
			String phoneNumber = data.getExtras().getString("data1");
			Log.e("DEBUG", "result ok name="+contactName+ " phone="+phoneNumber);
			// A phone ID that already has a voice link gets ADD_VOICELINK, which adds recognitions
			// to it; otherwise it gets CREATE_VOICELINK.
			final FragmentScreen fragment = new FragmentVoiceLinkRecognition(-2,(VoiceLinkHelper.exists(this.voiceLinkData, phoneNumberID) ? FragmentVoiceLinkRecognition.ACTION_TYPE.ADD_VOICELINK : FragmentVoiceLinkRecognition.ACTION_TYPE.CREATE_VOICELINK));
			fragment.setArguments(VoiceLinkHelper.buildVoiceLinkBundle(contactID, contactName, phoneNumberID, phoneNumber));
			// The launch is posted 500 ms later through the handler, so it runs after this
			// callback has returned.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
				}
			}, 500);
		}
	}






	/*
	 * ACTION RELATED METHODS
	 */


	public void launchAction(int position){
		// The same bounds check as in onItemClick, because the key path passes the cursor without
		// checking it.
		if(position>=0&&position<this.getRealCount()){
			switch(this.action){
			case DEFAULT:
				// Row 0 is the entry that adds a new link; request code 1 is the one the picker's
				// result comes back with.
				if(position==0){
					Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
					intent.putExtra("GARLEZA_ACTION_FROM", "voicelink");
					startActivityForResult(intent, 1);
				}else{
					// The menu gets the adapter's entry for this row and uses its contact name as
					// the title.
					final FragmentMenuAddVoiceLink fragment = new FragmentMenuAddVoiceLink(this.getAdapter().get(position));
					fragment.setTitle(this.getAdapter().get(position).contactName,false);
					launchContextualMenuScreen(fragment);
				}
				break;
			default:
				break;
			}

		}
	}



	/*
	 * GETTERS AND SETTERS
	 */
	@Override
	public VoiceLinkAdapter getAdapter(){
		// The cast holds only if mAdapter was given a VoiceLinkAdapter, as the non-empty
		// constructor does.
		return (VoiceLinkAdapter)mAdapter;
	}


	@Override
	public boolean isPositionIndicatorEnabled() {
		return true;
	}

}

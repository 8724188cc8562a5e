/*
 * Shows a waiting message, starts the import service once, and waits for a success or failure
 * broadcast. The receiver turns success into message 0 and failure into message 1 for a Handler,
 * which replaces the screen text and reads it unless the user has already pressed YES or NO. The
 * receiver lives from onCreate to onDestroy. importStarted keeps a later resume from starting a
 * second import.
 */
package com.garleza.contacts.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.utilities.UtilityBox;

public class WorkingImportProcess extends FragmentScreenLoading
{
	
	private BroadcastReceiver receiver;
	private Handler handler;
	private boolean wasCanceled;
	private boolean importStarted;
	
	private String messageD,messageR;
	 
	 public WorkingImportProcess(String messageDisplay,String messageRead)
	 {
		 super(-2);
		 this.wasCanceled=false;
		 messageD="";
		 messageR="";
		 this.messageD=messageDisplay;
		 this.messageR=messageRead;
	 }
	 

	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        handler=new ActionHandler();
	        // One filter covers both outcome actions; the receiver below tells them apart.
	        IntentFilter filter = new IntentFilter("com.garleza.extra.ACTION_IMPORT_VCARD_FAILURE");
	        filter.addAction("com.garleza.extra.ACTION_IMPORT_VCARD_SUCCESSFUL");

	        this.receiver= new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                Log.d("WorkingExportProcess", "onReceive action=" + intent.getAction());

	                // Any other action sends no message.
	                if(intent.getAction().equals("com.garleza.extra.ACTION_IMPORT_VCARD_SUCCESSFUL"))
	                {
	                	// What 0 means success and 1 means failure, matching the cases in
	                	// ActionHandler.
	                	handler.sendMessage(handler.obtainMessage(0));
	                }
	                else if(intent.getAction().equals("com.garleza.extra.ACTION_IMPORT_VCARD_FAILURE"))
	                {
	                	handler.sendMessage(handler.obtainMessage(1));
	                }
	              }
	        };
	        parent.registerReceiver(receiver, filter);
	    }
	    
	    
	    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        setTextContent(messageD,messageR,UtilityBox.READ_MODE.SENTENCE);
        launchAudioTask(50,true,true);
        return v;
    }
    
    @Override
    public void onResume() {
      super.onResume();
      // importStarted starts false, so the first resume starts the import; after a pause and
      // resume, this returns without sending the request again.
      if(importStarted)
      {
    	  return;
      }
      importStarted=true;
      Intent intent = new Intent("com.garleza.action.IMPORT_VCARD");
      // Reads "claria.vcf" from the root of external storage, the file the export screen writes.
      intent.putExtra("com.garleza.extra.EXTRA_PATH", Environment.getExternalStorageDirectory()+"/claria.vcf");
      intent.setPackage(parent.getPackageName());
      parent.startService(intent);
    }
	    
    @Override
    public void onDestroy() {
        parent.unregisterReceiver(receiver);
        super.onDestroy();
    }
	    
	    
	 
	 private class ActionHandler extends Handler{
			 @Override
			        public void handleMessage(Message msg) {
				 	String []message;
				 	switch(msg.what){
				 	
				 	case 0:
				 		if(!wasCanceled)
						 {
						 	// For success, entry 0 is displayed and entry 1 is read aloud.
						 	message=parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_success);
						 	setTextContent(message[0],message[1],UtilityBox.READ_MODE.SENTENCE);
				    		launchAudioTask(50,true,true);
						 }
						 break;
					case 1:
				 		if(!wasCanceled)
						 {
						 	message=parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_failure);
						 	// The failure array is used in the reverse order: entry 1 is displayed
						 	// and entry 0 is read aloud.
						 	setTextContent(message[1],message[0],UtilityBox.READ_MODE.SENTENCE);
				    		launchAudioTask(50,true,true);
						 }
						 break;
						 
					}
				}
	 }
	 
	 @Override
	 public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	 {
		 if(event==FragmentKeyboard.KeyboardEventEnum.NO||event==FragmentKeyboard.KeyboardEventEnum.YES)
		 {
			 // After YES or NO, neither outcome message changes the screen or speaks.
			 wasCanceled=true;
		 }
		 super.handleKeyEvent(event);
		 if(event==FragmentKeyboard.KeyboardEventEnum.YES)
		 {
			 // YES also closes the fragment once the base class has handled the key.
			 parent.finishCurrentFragment();
		 }
	 }
	    
	    
}

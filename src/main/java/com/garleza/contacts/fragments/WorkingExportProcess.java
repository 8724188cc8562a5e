/*
 * Shows a waiting message and reads it aloud, starts the export service on each resume, and
 * listens for an "export_contacts_finished" broadcast. The receiver forwards the broadcast to a
 * Handler, which swaps in a done message unless the user has already pressed YES or NO. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it stays active for the
 * fragment's whole life.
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

public class WorkingExportProcess extends FragmentScreenLoading
{
	
	private BroadcastReceiver receiver;
	private Handler handler;
	private boolean wasCanceled;
	
	private String messageD,messageR;
	 
	 public WorkingExportProcess(String messageDisplay,String messageRead)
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
	        // The Handler is built here with no Looper, so it is bound to the thread running
	        // onCreate, and the done message updates the screen on that thread.
	        handler=new ActionHandler();
	        IntentFilter filter = new IntentFilter("export_contacts_finished");

	        this.receiver= new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                Log.d("WorkingExportProcess", "onReceive action=" + intent.getAction());

	                // Message 0 is the only code ActionHandler acts on.
	                handler.sendMessage(handler.obtainMessage(0));
	          }
	        };
	        parent.registerReceiver(receiver, filter);
	    }
	    
	    
	    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        // Text is set only after the base view exists, and the first text is then read aloud.
        setTextContent(messageD,messageR,UtilityBox.READ_MODE.SENTENCE);
        launchAudioTask(50,true,true);
        return v;
    }
    
    @Override
    public void onResume() {
      super.onResume();
      // There is no guard here, so every resume sends the export request again.
      Intent intent = new Intent("com.garleza.action.EXPORT_VCARD");
      // Exports to "claria.vcf" at the root of external storage, the same file the import screen
      // reads. setPackage limits delivery to a service in this app.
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
				 	switch(msg.what){
				 	case 0:
				 		// Once the user has pressed YES or NO, a late broadcast no longer
				 		// overwrites the screen or speaks.
				 		if(!wasCanceled)
						 {
						 	// Entry 0 of the array is displayed and entry 1 is read aloud.
						 	String[] message=parent.getResources().getStringArray(R.array.garleza_contacts_action_done);
						 	setTextContent(message[0],message[1],UtilityBox.READ_MODE.SENTENCE);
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
			 // The flag is set before the base class handles the key, so a broadcast arriving
			 // during or after that handling is ignored.
			 wasCanceled=true;
		 }
		 super.handleKeyEvent(event);
		 if(event==FragmentKeyboard.KeyboardEventEnum.YES)
		 {
			 // YES also closes the fragment; NO only stops further updates.
			 parent.finishCurrentFragment();
		 }
	 }
	    
	    
}

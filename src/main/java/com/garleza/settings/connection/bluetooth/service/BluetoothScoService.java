/*
 * Started service that switches Bluetooth SCO audio routing on and off and tries to bring it back
 * during calls. onStartCommand turns SCO and in-call audio mode on or off from the EXTRA_ENABLE
 * boolean. A receiver registered in onCreate and removed in onDestroy watches phone state, SCO
 * audio state and headset audio state. When headset audio connects during a non-idle call, the
 * reload flag is set; the next headset audio disconnect clears it and, two seconds later, starts
 * SCO and in-call mode again. A reported SCO disconnect stops SCO and restores normal mode.
 */
package com.garleza.settings.connection.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BluetoothScoService extends Service {
	/**
	 * Created together with the service on its main thread, so the delayed restart runs on that
	 * thread.
	 */
	private Handler mHandler=new Handler();
	private boolean enabled=true;
	/**
	 * Set when headset audio connects during a call and consumed by the next disconnect, so each
	 * such connect yields at most one delayed restart.
	 */
	private boolean reload=false;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; control comes only through onStartCommand and the receiver.
		return null;
	}

	@Override
	public void onCreate() {	
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		this.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {				
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			TelephonyManager telManager = (TelephonyManager
					) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
				// Phone state changes are only logged; the call state itself is read from
				// TelephonyManager when headset audio connects.
				Log.e("BluetoothSCO", "action="+intent.getAction()+" state="+intent.getExtras().getString(TelephonyManager.EXTRA_STATE));
 
			}
			
			else if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)){
				int state = intent.getExtras().getInt(AudioManager.EXTRA_SCO_AUDIO_STATE);
				Log.e("BluetoothSCO", "action="+intent.getAction()+" state="+intent.getExtras().getInt(AudioManager.EXTRA_SCO_AUDIO_STATE)+" previous="+intent.getExtras().getInt(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE));
				switch(state)
				{
				case AudioManager.SCO_AUDIO_STATE_CONNECTED:
					break;
				case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
					audioManager.stopBluetoothSco();
					audioManager.setMode(AudioManager.MODE_NORMAL);
					break;
				case AudioManager.SCO_AUDIO_STATE_CONNECTING:
					break;
				default:
					Log.e("BluetoothSCO","ACTION_SCO_AUDIO_STATE_UPDATED default");
					break;
				}
			}
			else if(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)){
				int state = intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE);
				Log.e("BluetoothSCO", "action="+intent.getAction()+" state="+intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE)+" previous="+intent.getExtras().getInt(BluetoothHeadset.EXTRA_PREVIOUS_STATE));
				// headset audio states: 12 connected, 11 connecting, 10 disconnected
				switch(state)
				{ 
				case 12:
					Log.e("BluetoothSCO", "state="+telManager.getCallState()+" enabled="+enabled);
					if(telManager.getCallState()!=TelephonyManager.CALL_STATE_IDLE && enabled == true){
						reload=true;
						Log.e("BluetoothSCO", "reload=true");
					}
					
					break;
				case 11:
					break;
				case 10:
					
					// Example: during an active call headset audio reports connected, which sets
					// reload; when it then reports disconnected, reload is cleared and 2000 ms
					// later SCO is started and the mode set to MODE_IN_CALL.
					if(reload==true){
						reload=false;
						mHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								Log.e("BluetoothSCO", "reload");
								audioManager.startBluetoothSco();
								audioManager.setMode(AudioManager.MODE_IN_CALL);
				
							}
						},2000);
					}
				
					break;
				default:
					Log.e("BluetoothSCO","ACTION_AUDIO_STATE_CHANGED default");
					break;
				}
	
			}
		}
		
	};
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		AudioManager audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		String action;
		// After a sticky restart the intent can be null, in which case no audio change is made.
		if(intent!=null){
 
			action = intent.getAction();
			Log.e("BluetoothSCO","onStartCommand action="+action);
			// EXTRA_ENABLE true enables SCO and in-call mode, false disables them, and an intent
			// without the extra changes nothing.
			if(intent.hasExtra("EXTRA_ENABLE") && intent.getExtras().getBoolean("EXTRA_ENABLE")==true)
			{
				audioManager.startBluetoothSco();
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			else if(intent.hasExtra("EXTRA_ENABLE"))
			{ 
				audioManager.stopBluetoothSco();
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
		
		
		return START_STICKY;
	}
 
}

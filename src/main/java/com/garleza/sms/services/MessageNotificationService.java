/*
 * Plays sound and vibration feedback for messaging events that arrive as start intents, choosing
 * what to do from the intent action and the device ringer mode. onStartCommand reads the action,
 * and for each of the play, send-failed and delivered actions it checks the ringer mode. In silent
 * mode nothing happens, in vibrate mode it only vibrates when the vibrate extra is true, and in
 * normal mode it plays a sound and also vibrates if asked. The play action plays a caller-supplied
 * URI through one NotificationPlayer that is created lazily, kept in a field and reused across
 * intents. The other two actions play bundled raw sounds through a fresh MediaPlayer on a new
 * thread each time.
 */
package com.garleza.sms.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.garleza.sms.R;
import com.garleza.sms.imported.transaction.NotificationPlayer;

public class MessageNotificationService extends Service {
	/**
	 * Vibrator pattern in milliseconds, alternating off and on: start at once, buzz 500, pause
	 * 300, buzz 500, about 1300 ms in total.
	 */
	private static final long[] VIBRATE_PATTERN = {0, 500, 300, 500};
	
	 /**
	  * Shared by every play request after the first, so scheduleStop acts on the same player that
	  * play started.
	  */
	 private NotificationPlayer player = null;
	 
	    /**
	     * Returns the field, creating the player on the first call only.
	     */
	    private NotificationPlayer getPlayerInstance() {
	        if (player == null)
	        {
	        	player = new NotificationPlayer("NotificationService");
	        }
	          
	        return player;
	    }
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        
        // A sticky service can be restarted by the system with a null intent, so a null intent is
        // ignored and nothing plays or vibrates.
        if (intent != null) {
            String action = intent.getAction();
            AudioManager audio = (AudioManager)getSystemService(AUDIO_SERVICE);
            
            Log.d("NotificationService", "onStartCommand: action="+action);
            
            // The sound here is any URI given as a string extra; without that extra this action
            // can at most vibrate.
            if ("com.garleza.action.PLAY_NOTIFICATION".equals(action)) {
            	
            	switch (audio.getRingerMode())
                {
                    case AudioManager.RINGER_MODE_SILENT:
                    	// Do nothing as silence
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                    	// vibrate
                    	if (intent.hasExtra("com.garleza.extra.EXTRA_VIBRATE") && intent.getExtras().getBoolean("com.garleza.extra.EXTRA_VIBRATE")) {
                    		vibrate(this);
                    	}
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                    {
                        if (intent.hasExtra("com.garleza.extra.EXTRA_URI_PATH"))
                        {
                        	// The sound plays on the notification stream at half volume (0.5f)
                        	// without looping, and the player is told to stop after 5000 ms, so a
                        	// longer sound is cut to five seconds.
                        	Uri uri = Uri.parse(intent.getStringExtra("com.garleza.extra.EXTRA_URI_PATH"));
                        	getPlayerInstance().play(this, uri, false, AudioManager.STREAM_NOTIFICATION, 0.5f);
                        	getPlayerInstance().scheduleStop(5000);
                        }
                        	
                        // In normal mode sound and vibration are independent, so a request can get
                        // both, either, or neither.
                        if (intent.hasExtra("com.garleza.extra.EXTRA_VIBRATE") && intent.getExtras().getBoolean("com.garleza.extra.EXTRA_VIBRATE")) {
                        	vibrate(this);
                    	}
                    }
                    break;
                }
            	
            }
            
            else if ("com.garleza.action.NOTIF_SEND_FAILED".equals(action)) {
            	switch (audio.getRingerMode())
            	{
            		case AudioManager.RINGER_MODE_SILENT:
                		// Do nothing as silence
                		break;
                		case AudioManager.RINGER_MODE_VIBRATE:
                		// vibrate
                		if (intent.hasExtra("com.garleza.extra.EXTRA_VIBRATE") && intent.getExtras().getBoolean("com.garleza.extra.EXTRA_VIBRATE")) {
                			vibrate(this);
                		}
                		break;
                    case AudioManager.RINGER_MODE_NORMAL:
                    {
                    	// Starts the failure sound on its own thread and returns at once, so the
                    	// vibration below runs alongside the sound.
                    	notifySendFailed(this);
            			
                    	// vibrate
                        if (intent.hasExtra("com.garleza.extra.EXTRA_VIBRATE") && intent.getExtras().getBoolean("com.garleza.extra.EXTRA_VIBRATE")) {
                        	vibrate(this);
                    	}
                    }
                    break;
            	}
            }
            
            else if ("com.garleza.action.MESSAGE_DELIVERED".equals(action)) {
            	switch (audio.getRingerMode())
            	{
            		case AudioManager.RINGER_MODE_SILENT:
                		// Do nothing as silence
                		break;
                		case AudioManager.RINGER_MODE_VIBRATE:
                		// vibrate
                		if (intent.hasExtra("com.garleza.extra.EXTRA_VIBRATE") && intent.getExtras().getBoolean("com.garleza.extra.EXTRA_VIBRATE")) {
                			vibrate(this);
                		}
                		break;
                    case AudioManager.RINGER_MODE_NORMAL:
                    {
                    	// Same flow as the send-failed branch, with the delivered sound.
                    	notifyMessageDelivered(this);
            			
                    	// vibrate
                        if (intent.hasExtra("com.garleza.extra.EXTRA_VIBRATE") && intent.getExtras().getBoolean("com.garleza.extra.EXTRA_VIBRATE")) {
                        	vibrate(this);
                    	}
                    }
                    break;
            	}
            }
        }
        
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null-intent check above is needed.
        return START_STICKY;
    }
	
	private void vibrate(Context c) {
		Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Plays the pattern once; a repeat index of -1 means the pattern is not looped.
		vibrator.vibrate(VIBRATE_PATTERN, -1);
	}
	
	private void notifySendFailed(Context mContext) {
		// Each call builds a new MediaPlayer on a new thread, so two failures close together play
		// overlapping sounds.
		new Thread(new Runnable() {
			@Override
			public void run() {
			
				MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.garleza_sms_fail);
	            // 1.0f is full volume relative to the stream's current level.
	            mediaPlayer.setVolume(1.0f, 1.0f);
	            mediaPlayer.start();
	            
	            // Releases the player once playback ends, so each one-shot player frees its
	            // resources by itself.
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                public void onCompletion(MediaPlayer mp) {
	                 	Log.d("NotificationService", "notifySendFailed: onCompletion");
	                 	mp.release();
	                }
	            });
	            
	            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	                public boolean onError(MediaPlayer mp, int what, int extra) {
	                	Log.d("NotificationService", "notifySendFailed: onError");
                    	// Returning false marks the error as unhandled, which makes MediaPlayer
                    	// call the completion listener next, so the player is released on errors
                    	// too.
                    	return false;
	                }
	            });
			}
		}).start();
	}
	
	/**
	 * Same pattern as notifySendFailed, with the delivered sound and no logging.
	 */
	private void notifyMessageDelivered(Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			
				MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.garleza_sms_volumeincremental);
	            mediaPlayer.setVolume(1.0f, 1.0f);
	            mediaPlayer.start();
	            
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                public void onCompletion(MediaPlayer mp) {
	                	mp.release();
	                }
	            });
	            
	            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	                public boolean onError(MediaPlayer mp, int what, int extra) {
                    	return false;
	                }
	            });
			}
		}).start();
	}
}

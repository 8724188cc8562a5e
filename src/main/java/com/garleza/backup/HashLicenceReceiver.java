/*
 * Stores and returns one string kept in the private SharedPreferences file "app_shared_parameter"
 * under "hash_backup". ACTION_SAVE_HASH writes the incoming extra when it differs from the stored
 * value. ACTION_RESTORE_OLD_HASH returns the stored value as a result extra. Everything is skipped
 * when UtilityBox.isClariaZoomPlaystore reports true. saveHashAll is the sending side of the save
 * action.
 */
package com.garleza.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.garleza.utilities.UtilityBox;

public class HashLicenceReceiver extends BroadcastReceiver
{
	private static final String TAG = HashLicenceReceiver.class.getSimpleName();
	
	public static final String ACTION_SAVE_HASH = "com.garleza.intent.ACTION_SAVE_HASH";
	public static final String ACTION_RESTORE_OLD_HASH = "com.garleza.intent.ACTION_RESTORE_OLD_HASH";
	
	public static final String EXTRA_HASH_BACKUP = "LicenceHash_GAE_version";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || intent.getAction() == null)
			return;
		
		if (UtilityBox.isClariaZoomPlaystore(context))
			return;
		
		String action = intent.getAction();
		if (action.equals(ACTION_RESTORE_OLD_HASH))
		{
			String old_hash_literraly_string = context.getSharedPreferences("app_shared_parameter",
						Context.MODE_PRIVATE).getString("hash_backup", null);
			
			Log.d(TAG, "I'm " + context.getPackageName() + " and my hash is "+((old_hash_literraly_string == null) ? "null" : "not null"));
			
			if(old_hash_literraly_string != null) {
				Bundle getResultExtras = new Bundle();
				getResultExtras.putString(EXTRA_HASH_BACKUP, old_hash_literraly_string);
				// abortBroadcast only takes effect in an ordered broadcast: the first receiver
				// holding a value answers, and later receivers do not run. When nothing is stored,
				// the broadcast passes on unchanged.
				this.setResultExtras(getResultExtras);
				this.abortBroadcast();
			}
		}
		else if (action.equals(ACTION_SAVE_HASH))
		{
			if(intent.hasExtra(EXTRA_HASH_BACKUP))
			{
				String hash_literraly_string = intent.getExtras().getString(EXTRA_HASH_BACKUP);
				SharedPreferences parameters = context.getSharedPreferences(
						"app_shared_parameter", Context.MODE_PRIVATE);
				
				String old_hash_literraly_string = parameters.getString("hash_backup", null);
				
				// Writes only when the value changes, so a repeated save causes no preference
				// write.
				if (old_hash_literraly_string == null || !old_hash_literraly_string.equals(hash_literraly_string)) {
					Log.d(TAG, "Let's save the new hash pkgName=" + context.getPackageName());
					
					SharedPreferences.Editor editor = parameters.edit();
					editor.putString("hash_backup", hash_literraly_string);
					editor.apply();
				}
			}
		}
	}
	
	public static void saveHashAll(Context c, String hash)
	{
		Intent intent = new Intent(ACTION_SAVE_HASH);
	    // FLAG_INCLUDE_STOPPED_PACKAGES lets installed packages in the stopped state receive it
	    // too. sendBroadcast is unordered, so every matching receiver gets the hash.
	    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	    intent.putExtra(EXTRA_HASH_BACKUP, hash);
	    c.sendBroadcast(intent);
	}
}

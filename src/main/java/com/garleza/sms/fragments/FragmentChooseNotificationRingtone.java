/*
 * Shows the notification ringtones of one type with the stored choice preselected, and stores the
 * picked one in the sms_preferences file. createInstance initializes RingtonesUtils, loads the
 * list and resolves the current selection through getActualRingtone before it builds the adapter.
 * saveRingtone writes the adapter's current ringtone back under the same key that
 * getActualRingtone reads.
 */
package com.garleza.sms.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garleza.display.screen.sound.ringtone.FragmentSoundsPickRingtoneSimple;
import com.garleza.display.screen.sound.ringtone.RingtonesAdapter;
import com.garleza.sms.R;
import com.garleza.sounds.ringtones.RingtoneData;
import com.garleza.sounds.ringtones.RingtonesUtils;

import java.util.List;

public class FragmentChooseNotificationRingtone extends FragmentSoundsPickRingtoneSimple {

	public FragmentChooseNotificationRingtone(RingtonesAdapter adapter, int title, int ringtoneType) {
		super(adapter, title, ringtoneType);
	}

	public static FragmentChooseNotificationRingtone createInstance(Context context, int ringtoneType) {
		RingtonesUtils.i().initialize(context);

		List<RingtoneData> list = RingtonesUtils.i().getRingtones(ringtoneType, true);
		RingtonesAdapter ringtonesAdapter = new RingtonesAdapter(context, R.layout.layout_list_item, list, getActualRingtone(context, ringtoneType, list));
		return new FragmentChooseNotificationRingtone(ringtonesAdapter, -2, ringtoneType);
	}

	/**
	 * Matches the stored URI text against each list entry's URI string. When nothing is stored, or
	 * no entry matches, it falls back to RingtonesUtils.getActualRingtone for the type.
	 */
	private static RingtoneData getActualRingtone(Context context, int ringtoneType, List<RingtoneData> ringtoneList) {
		//Retrieve shared preferences
		SharedPreferences prefs = context.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
		RingtoneData ret = null;
		Uri savedRingtone = null;
		String savedRingtoneText = prefs.getString("song_notif_preference", null);
		if (savedRingtoneText != null) {
            savedRingtone = Uri.parse(savedRingtoneText);
        }
		if (savedRingtone != null) {
			for (RingtoneData r : ringtoneList) {
				if (r.getUri().toString().equals(savedRingtoneText)) {
					ret = r;
					break;
				}
			}
			if (ret == null) {
				ret = RingtonesUtils.i().getActualRingtone(ringtoneType);
			}
		}
		else {
			ret = RingtonesUtils.i().getActualRingtone(ringtoneType);
		}
		return ret;
	}

	protected void saveRingtone() {
		RingtonesAdapter adapter = (RingtonesAdapter) getAdapter();
		RingtoneData ringtone = adapter.getCurrentRingtone();
		SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		// commit writes synchronously, so the value is stored before the fragment is closed.
		ed.putString("song_notif_preference", ringtone.getUri().toString());
		ed.commit();
		parent.finishCurrentFragment();
	}
}

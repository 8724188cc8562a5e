/*
 * Builds a ringtone-picking screen for calendar notifications and saves the choice. createInstance
 * loads the ringtones of the requested type and preselects one through getActualRingtone. That
 * method matches the stored "song_notif_preference" URI string against the list, and falls back to
 * the type's current ringtone when nothing matches. saveRingtone writes the adapter's current
 * ringtone URI back under the same key in "calendar_preference" and then closes the fragment, so
 * the next createInstance preselects that ringtone.
 */
package com.garleza.calendar.v2.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garleza.calendar.R;
import com.garleza.display.screen.sound.ringtone.FragmentSoundsPickRingtoneSimple;
import com.garleza.display.screen.sound.ringtone.RingtonesAdapter;
import com.garleza.sounds.ringtones.RingtoneData;
import com.garleza.sounds.ringtones.RingtonesUtils;

import java.util.List;

public class FragmentChooseNotificationRingtone extends FragmentSoundsPickRingtoneSimple {

	public FragmentChooseNotificationRingtone(RingtonesAdapter adapter,int helpResource,int ringtoneType) {
		super(adapter,helpResource,ringtoneType);
	}

	public static FragmentChooseNotificationRingtone createInstance(Context c,final int mType) {
		// Called before any other RingtonesUtils use in this factory, including the
		// getActualRingtone fallback.
		RingtonesUtils.i().initialize(c);
		List<RingtoneData> ringtones = RingtonesUtils.i().getRingtones(mType,true);
		RingtonesAdapter adapter = new RingtonesAdapter(c,R.layout.layout_list_item,ringtones,getActualRingtone(c,mType,ringtones));
		return new FragmentChooseNotificationRingtone(adapter,-2,mType);
	}

	/**
	 * Retrieves the actual ringtone: the stored notification ringtone if it is in the list,
	 * otherwise the current one of the given type.
	 */
	private static RingtoneData getActualRingtone(Context c,int mType,List<RingtoneData> ringtones) {
		Uri uri = null;
		String songPref = c.getSharedPreferences("calendar_preference", Context.MODE_PRIVATE).getString("song_notif_preference",null);
		if(songPref != null) {
			uri = Uri.parse(songPref);
		}
		RingtoneData actualRingtone = null;
		if(uri != null) {
			for(RingtoneData ringtone : ringtones) {
				// The ringtone URI's string form is compared with the raw stored string, so a
				// stored value only matches when it is textually identical.
				if(ringtone.getUri().toString().equals(songPref)) {
					actualRingtone = ringtone;
					break;
				}
			}
			// A stored URI that is no longer among the listed ringtones falls back the same way as
			// having none stored.
			if(actualRingtone == null) {
				actualRingtone = RingtonesUtils.i().getActualRingtone(mType);
			}
		} else {
			actualRingtone = RingtonesUtils.i().getActualRingtone(mType);
		}
		return actualRingtone;
	}

	@Override
	protected void saveRingtone() {
		RingtonesAdapter adapter = (RingtonesAdapter)getAdapter();
		RingtoneData ringtone = adapter.getCurrentRingtone();
		SharedPreferences preferences = parent.getSharedPreferences("calendar_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		// Stored as a string, which getActualRingtone later compares textually.
		ed.putString("song_notif_preference",ringtone.getUri().toString());
		// commit writes synchronously, so the value is persisted before the fragment is finished.
		ed.commit();
        parent.finishCurrentFragment();
	}

}

/*
 * Lets the user pick a ringtone of a given type and writes the choice back to its caller.
 * createInstance initializes RingtonesUtils, loads the ringtones for the type, and builds an
 * adapter whose preselected entry comes from getActualRingtone. On save, saveRingtone stores the
 * selected URI. When garlezaAlarm is true it goes into the alarm's alert; otherwise it goes under
 * "ringtone_saved" in the "SHARED_CLOCK" preferences. It then flags the target fragment to advance
 * its cursor and closes this screen.
 */
package com.garleza.alarm.alarm.fragments;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.timer.fragment.DynamicOptionTimerFragment;
import com.garleza.display.screen.sound.ringtone.FragmentSoundsPickRingtoneSimple;
import com.garleza.display.screen.sound.ringtone.RingtonesAdapter;
import com.garleza.sounds.ringtones.RingtoneData;
import com.garleza.sounds.ringtones.RingtonesUtils;

import java.util.List;

/**
 * Fragment to choose ringtones
 * 
 */
public class FragmentChooseRingtone extends FragmentSoundsPickRingtoneSimple
{

	/**
	 * Alarm whose alert is overwritten on save when garlezaAlarm is true; if it is null, nothing
	 * is saved at all.
	 */
	final Alarm currentAlarm;

	/**
	 * Selects the save target: true writes into currentAlarm.alert, false writes into clock
	 * preferences.
	 */
	final boolean garlezaAlarm;

	public FragmentChooseRingtone( RingtonesAdapter adapter, int title, int ringtoneType, Alarm currentAlarm,
			boolean garlezaAlarm )
	{
		super( adapter, title, ringtoneType );
		this.currentAlarm = currentAlarm;
		this.garlezaAlarm = garlezaAlarm;
	}

	public static FragmentChooseRingtone createInstance( Context context, int ringtoneType, Alarm alarmAction,
			boolean garlezaAlarm )
	{
		// Initialization comes first because both the ringtone list and the fallback in
		// getActualRingtone come from this same singleton.
		RingtonesUtils.i().initialize( context );
		List<RingtoneData> ringtonesList = RingtonesUtils.i().getRingtones( ringtoneType, true );
		RingtonesAdapter ringtonesAdapter = new RingtonesAdapter( context, R.layout.layout_list_item, ringtonesList,
				getActualRingtone( ringtonesList, alarmAction.alert, ringtoneType ) );
		return new FragmentChooseRingtone( ringtonesAdapter, -2, ringtoneType, alarmAction, garlezaAlarm );
	}

	/**
	 * Chooses the adapter's preselected entry. If the alert is null or its string is empty, the
	 * type's current ringtone is used. Otherwise the first list item whose URI equals the alert is
	 * used, and the same fallback applies if nothing matches.
	 */
	private static RingtoneData getActualRingtone( List<RingtoneData> ringtonesList, Uri currentExistingRingtone,
			int ringtoneType )
	{
		RingtoneData ringtoneData = null;
		if ( currentExistingRingtone == null || TextUtils.isEmpty( currentExistingRingtone.toString() ) )
		{
			ringtoneData = RingtonesUtils.i().getActualRingtone( ringtoneType );
		}
		else
		{
			for ( RingtoneData currentRingtone : ringtonesList )
			{
				// Uri.equals compares the encoded string forms, so a match needs an identical URI
				// string.
				if ( currentRingtone.getUri().equals( currentExistingRingtone ) )
				{
					ringtoneData = currentRingtone;
					return ringtoneData;
				}
			}
			ringtoneData = RingtonesUtils.i().getActualRingtone( ringtoneType );
		}
		return ringtoneData;
	}

	@Override
	protected void saveRingtone()
	{
		// The adapter holds the user's selection; when it is null nothing is saved, but the target
		// is still notified and the screen still closes.
		RingtonesAdapter adapter = (RingtonesAdapter) this.getAdapter();
		RingtoneData data = adapter.getCurrentRingtone();
		if ( data != null && currentAlarm != null )
		{
			if ( this.garlezaAlarm )
			{
				currentAlarm.alert = data.getUri();
			}
			else
			{
				ClockPreferences.saveData( getCurrentContext(), "SHARED_CLOCK",
						"ringtone_saved", data.getUri().toString() );
			}
		}
		// Because this is an else-if, a timer target is still handled when garlezaAlarm is true
		// but the target is not the alarm field list.
		if ( garlezaAlarm && this.getTargetFragment() instanceof FragmentListAlarmFields )
		{
			( (FragmentListAlarmFields) this.getTargetFragment() ).setNeedToIncrement( true );
		}
		else if ( this.getTargetFragment() instanceof DynamicOptionTimerFragment )
		{
			( (DynamicOptionTimerFragment) this.getTargetFragment() ).setNeedToIncrement( true );
			// The timer adapter receives the URI string after Uri.decode, not the raw encoded
			// form.
			if ( data != null )
			{
				( (DynamicOptionTimerFragment) this.getTargetFragment() ).getAdapter().setRingtoneContent(
						Uri.decode( data.getUri().toString() ) );
			}
		}
		// Closing comes last so the target fragment's flags are already set when it is shown
		// again.
		parent.finishCurrentFragment();
	}

}

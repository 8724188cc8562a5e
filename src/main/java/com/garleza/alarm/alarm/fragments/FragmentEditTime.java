/*
 * Takes an alarm time typed on the dialer keyboard. On YES, two characters set the hour with
 * minutes zero, and four characters are read as HHMM. Any other length, or any '#' or '*', opens a
 * warning. On success, the alarm's hour and minutes are written, the target list is told to
 * advance, and the screen closes. On failure, the alarm is left unchanged and this screen stays
 * open beneath the warning.
 */
package com.garleza.alarm.alarm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentEditTime extends FragmentScreenScrollEditText
{
	/**
	 * Edited in place; it is the same object the launching list shows and restores on cancel.
	 */
	private Alarm alarm;

	@SuppressWarnings( "unused" )
	public FragmentEditTime()
	{
	}

	public FragmentEditTime( int titleId, Alarm alarm )
	{
		super( titleId );
		this.alarm = alarm;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = super.onCreateView( inflater, container, savedInstanceState );
		// Replays a key forwarded by the launching list, so the digit pressed there counts as the
		// first input here.
		FragmentKeyboard.KeyboardEventEnum event = getExtraKeyEvent();
		if ( event != null )
		{
			handleKeyEvent( event );
		}
		return v;
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList()
	{
		return new LinkedList<FragmentKeyboard.KeyboardType>( Arrays.asList( FragmentKeyboard.KeyboardType.DIALER ) );
	}

	@Override
	public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum action )
	{
		// MENU is kept away from the base class; every other event, YES included, is passed
		// through first.
		if ( !action.equals( FragmentKeyboard.KeyboardEventEnum.MENU ) )
		{
			super.handleKeyEvent( action );
		}
		if ( action == FragmentKeyboard.KeyboardEventEnum.YES )
		{
			String content = getEditTextContent();
			// Two-character case: "07" gives 07:00, and "24" fails the hour check.
			if ( content.length() == 2 )
			{
				if ( !content.contains( "#" ) && !content.contains( "*" ) )
				{
					int value = Integer.parseInt( content );
					if ( value < 24 )
					{
						alarm.hour = value;
						alarm.minutes = 0;
						( (FragmentListAlarmFields) getTargetFragment() ).setNeedToIncrement( true );
						parent.finishCurrentFragment();
					}
					else
					{
						launchWarningScreen( R.array.garleza_alarm_message_bad_format_hour );
					}

				}
				else
				{
					launchWarningScreen( R.array.garleza_alarm_message_bad_format );
				}
			}
			else if ( content.length() == 4 )
			{
				if ( !content.contains( "#" ) && !content.contains( "*" ) )
				{
					// Four-character case: "0730" gives hour 7 and minute 30. The hour is checked
					// before the minute, so "2575" reports the hour error, and "1260" reports the
					// minute error.
					int value_h = Integer.parseInt( content.substring( 0, 2 ) );

					int value_m = Integer.parseInt( content.substring( 2, content.length() ) );
					if ( value_h > 23 )
					{
						launchWarningScreen( R.array.garleza_alarm_message_bad_format_hour );
					}
					else if ( value_m > 59 )
					{
						launchWarningScreen( R.array.garleza_alarm_message_bad_format_minute );
					}
					else
					{
						alarm.hour = value_h;
						alarm.minutes = value_m;
						( (FragmentListAlarmFields) getTargetFragment() ).setNeedToIncrement( true );
						parent.finishCurrentFragment();
					}
				}
				else
				{
					launchWarningScreen( R.array.garleza_alarm_message_bad_format );
				}
			}
			else
			{
				launchWarningScreen( R.array.garleza_alarm_message_bad_format );
			}
		}
	}

	/**
	 * Reads a string array resource and passes entries 0 and 1 to the yes/no screen; the array
	 * needs at least two entries.
	 */
	public void launchWarningScreen( int idNameValues )
	{
		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNoSynchronous( parent.getResources().getStringArray( idNameValues )[0],
						parent.getResources().getStringArray( idNameValues )[1] ), true );
	}
}

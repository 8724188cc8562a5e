/*
 * Edits an alarm label through the on-screen keyboard. onCreateView seeds the text from the
 * "EXTRA_INITIAL_CONTENT" argument and replays any key event handed over by the launching list. On
 * YES, the text is copied into the alarm's label, the target FragmentListAlarmFields is told to
 * advance its cursor, and the screen closes.
 */
package com.garleza.alarm.alarm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.alarm.alarm.Alarm;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Fragment to edit the label of an alarm
 * 
 */
public class FragmentEditText extends FragmentScreenScrollEditText
{

	/**
	 * Null when built with the no-argument constructor; YES then still closes the screen but
	 * stores nothing.
	 */
	private Alarm alarm;

	@SuppressWarnings( "unused" )
	public FragmentEditText()
	{
	}

	public FragmentEditText( Alarm alarm )
	{
		super( -2 );
		this.alarm = alarm;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = super.onCreateView( inflater, container, savedInstanceState );
		if ( this.getArguments() != null && this.getArguments().containsKey( "EXTRA_INITIAL_CONTENT" ) )
		{
			// Seeding runs before the key replay, so the replayed key acts on the existing label
			// text.
			this.setTextContent( this.getArguments().getString( "EXTRA_INITIAL_CONTENT" ) );
		}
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
		// Offers upper-case letters, lower-case letters and digits.
		return new LinkedList<FragmentKeyboard.KeyboardType>( Arrays.asList( FragmentKeyboard.KeyboardType.LETTER_UPPER,
				FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC ) );
	}

	@Override
	public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum action )
	{
		// The base class handles the key first, so the edit text is up to date before YES reads
		// it.
		super.handleKeyEvent( action );
		if ( action == FragmentKeyboard.KeyboardEventEnum.YES )
		{
			if ( alarm != null )
			{
				// Writes straight into the shared Alarm object, which the list fragment displays
				// and later submits.
				alarm.label = getEditTextContent();
			}
			( (FragmentListAlarmFields) this.getTargetFragment() ).setNeedToIncrement( true );
			parent.finishCurrentFragment();
		}
	}

	@Override
	public boolean isAutoUpperEnabled()
	{
		return true;
	}

}

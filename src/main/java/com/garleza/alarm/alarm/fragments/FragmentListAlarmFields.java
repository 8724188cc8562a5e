/*
 * Lists an alarm's editable fields and sends each one to an editor screen or to an in-place
 * toggle. All edits go directly into the shared Alarm, and a copy taken at construction lets NO or
 * Back restore every field after a confirmation screen. Child editors call setNeedToIncrement
 * before closing, so when this view is rebuilt the cursor moves to the next field. SUBMIT either
 * adds a new alarm or re-enables and saves an existing one through AlarmsProvider. Scroll changes
 * queue a keyboard relaunch through a Handler.
 */
package com.garleza.alarm.alarm.fragments;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.adapter.AlarmFieldsAdapter;
import com.garleza.alarm.alarm.helper.AlarmHelper;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Fragment to list the data of an alarm
 * 
 */
public class FragmentListAlarmFields extends FragmentScreenListDynamic
{

	/**
	 * Created in onCreate on the current thread's looper; used to defer keyboard launches to that
	 * thread's message queue.
	 */
	private Handler mHandler;

	/**
	 * Set by child editors just before they finish; consumed once on the next onCreateView and
	 * then cleared.
	 */
	private boolean needToIncrement = false;

	/**
	 * Kept as one instance so removeCallbacks can drop a pending launch before reposting, which
	 * collapses a burst of scroll events into a single launch.
	 */
	private Runnable keyboardRunnable = new Runnable() {

		@Override
		public void run()
		{
			launchKeyBoard( 0 );
		}
	};

	private Alarm alarm;

	/**
	 * Snapshot made through Alarm's copy constructor. With the no-argument constructor both alarm
	 * and backup start as blank alarms.
	 */
	private Alarm alarmBackup;

	public FragmentListAlarmFields()
	{
		alarm = new Alarm();
		alarmBackup = new Alarm();
	}

	public FragmentListAlarmFields( AlarmFieldsAdapter adapter, int titleId, Alarm alarm )
	{
		super( adapter, titleId );
		this.alarm = alarm;
		alarmBackup = new Alarm( alarm );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mHandler = new Handler();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = super.onCreateView( inflater, container, savedInstanceState );
		listViewMenu.setDividerHeight( 5 );
		if ( needToIncrement )
		{
			// The cursor is clamped to getRealCount: with 6 real fields, cursor 2 becomes 3, and
			// cursor 6 stays at 6.
			setIndexCursor( Math.min( getIndexCursor() + 1, getRealCount() ) );
			listViewMenu.setSelection( getIndexCursor() );
			needToIncrement = false;
		}
		return v;
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList()
	{
		// Only a NAME field gets letter keyboards; every other field type gets the numeric
		// keyboard.
		if ( mAdapter != null && ( ( (AlarmFieldsAdapter) mAdapter ).getEditField( getIndexCursor() ) ).type == AlarmHelper.DATATYPE.NAME )
		{
			return new LinkedList<FragmentKeyboard.KeyboardType>( Arrays.asList( FragmentKeyboard.KeyboardType.LETTER_UPPER,
					FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC ) );
		}
		else
		{
			return new LinkedList<FragmentKeyboard.KeyboardType>( Arrays.asList( FragmentKeyboard.KeyboardType.NUMERIC ) );
		}
	}

	@Override
	public void onItemClick( AdapterView<?> adapterView, View view, int position, long arg3 )
	{
		// Touch clicks are ignored in blind mode, where key events drive the list instead.
		if ( !this.isBlindMode() )
		{
			vibrate();
			launchAction( position, null );
		}
	}

	@Override
	public void handleKeyEvent( final FragmentKeyboard.KeyboardEventEnum event )
	{
		// overriding exit/no event behavior to use a confirmation screen
		if ( event == FragmentKeyboard.KeyboardEventEnum.NO )
		{
			vibrate();
			String[] tab = parent.getResources().getStringArray( R.array.garleza_alarm_alarm_exit_message );
			launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo( tab[0], tab[1], new Runnable() {

				@Override
				public void run()
				{
					// Restoring before closing keeps the discarded edits out of the shared Alarm
					// object that the caller still holds.
					restoreAlarm();
					actionYes( event );
				}
			} ), true );
		}
		else
		{
			// The base class handles the key first, and the cursor is read only afterwards, so
			// movement keys are applied before any field action.
			super.handleKeyEvent( event );
			int position = this.getIndexCursor();
			// Cursor positions at or beyond getRealCount lie past the real fields and trigger
			// nothing.
			if ( mAdapter != null && position < getRealCount() )
			{
				if ( event == FragmentKeyboard.KeyboardEventEnum.YES )
				{
					launchAction( getIndexCursor(), null );
				}
				else if ( ( (AlarmFieldsAdapter) mAdapter ).getEditField( position ).type == AlarmHelper.DATATYPE.TIME )
				{
					// On a TIME field, digits ZERO to NINE open the time editor with that key
					// forwarded; a NAME field also accepts TEN to TWELVE.
					switch ( event )
					{
						case ZERO:
						case ONE:
						case TWO:
						case THREE:
						case FOUR:
						case FIVE:
						case SIX:
						case SEVEN:
						case EIGHT:
						case NINE:
							launchAction( position, event );
							break;
						default:
							break;
					}
				}
				else if ( ( (AlarmFieldsAdapter) mAdapter ).getEditField( position ).type == AlarmHelper.DATATYPE.NAME )
				{
					switch ( event )
					{
						case ZERO:
						case ONE:
						case TWO:
						case THREE:
						case FOUR:
						case FIVE:
						case SIX:
						case SEVEN:
						case EIGHT:
						case NINE:
						case TEN:
						case ELEVEN:
						case TWELVE:
							launchAction( position, event );
							break;
						default:
							break;
					}
				}
			}
		}
	}

	private void actionYes( FragmentKeyboard.KeyboardEventEnum event )
	{
		// The event argument is unused; this only closes the screen.
		parent.finishCurrentFragment();
	}

	/**
	 * Copies field by field instead of swapping references, because the child editors and the
	 * caller share this same Alarm object.
	 */
	private void restoreAlarm()
	{
		alarm.id = alarmBackup.id;
		alarm.enabled = alarmBackup.enabled;
		alarm.hour = alarmBackup.hour;
		alarm.minutes = alarmBackup.minutes;
		alarm.daysOfWeek = alarmBackup.daysOfWeek;
		alarm.time = alarmBackup.time;
		alarm.vibrate = alarmBackup.vibrate;
		alarm.label = alarmBackup.label;
		alarm.alert = alarmBackup.alert;
		alarm.silent = alarmBackup.silent;
		alarm.incvol = alarmBackup.incvol;
	}

	/**
	 * Launches the action bound to the field at the given position
	 */
	public void launchAction( int position, FragmentKeyboard.KeyboardEventEnum event )
	{
		// The same bounds check as in handleKeyEvent, since clicks call this directly.
		if ( mAdapter != null && position < getRealCount() )
		{
			Bundle bundle = new Bundle();
			switch ( ( (AlarmFieldsAdapter) mAdapter ).getEditField( position ).type )
			{

				case TIME:
					if ( event != null )
					{
						// The key's integer translation is sent as text, and the raw event is sent
						// as well, so the time editor can replay it.
						bundle.putString( "EXTRA_KEY_TOUCHED", ""
								+ FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation( event, parent ) );
						bundle.putSerializable( "EXTRA_INITIAL_KEYEVENT_CONTENT", event );
					}
					FragmentEditTime editTime = new FragmentEditTime( R.array.garleza_alarm_title_edit_time, alarm );
					editTime.setArguments( bundle );
					launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, editTime, true );
					break;
				case NAME:
					if ( event != null )
					{
						// Without translation, the translated integer itself becomes the text, for
						// ZERO to ELEVEN. With translation, the first entry of
						// keyboardTranslator's row is used, for TWELVE as well. A failed lookup is
						// logged and the key is left out, but the editor still opens.
						if ( this.getCurrentKeyBoardType().needsToBeTranslated() == false )
						{
							switch ( event )
							{
								case ZERO:
								case ONE:
								case TWO:
								case THREE:
								case FOUR:
								case FIVE:
								case SIX:
								case SEVEN:
								case EIGHT:
								case NINE:
								case TEN:
								case ELEVEN:
									bundle.putString(
											"EXTRA_KEY_TOUCHED",
											""
													+ FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(
															event, parent ) );
									break;
								default:
									break;
							}
						}
						else
						{
							switch ( event )
							{
								case ZERO:
								case ONE:
								case TWO:
								case THREE:
								case FOUR:
								case FIVE:
								case SIX:
								case SEVEN:
								case EIGHT:
								case NINE:
								case TEN:
								case ELEVEN:
								case TWELVE:
									int tmpPos = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(
											event, parent );
									try
									{
										bundle.putString( "EXTRA_KEY_TOUCHED", ""
												+ keyboardTranslator.used[tmpPos][0] );
									}
									catch ( Exception e )
									{
										Log.e( "FragmentListAlarmFields", "", e );
									}
									break;
								default:
									break;
							}
						}
					}
					FragmentScreen fragmentEditText = new FragmentEditText( alarm );
					Log.d( "FragmentListAlarmFields", "Label=" + alarm.label );
					// Passes the current label, or an empty string when it is missing or empty,
					// for the editor to start from.
					bundle.putString( "EXTRA_INITIAL_CONTENT", alarm != null && !TextUtils.isEmpty( alarm.label ) ? alarm.label
							: "" );
					// May store a null event when the editor is opened by click or YES rather than
					// by a character key.
					bundle.putSerializable( "EXTRA_INITIAL_KEYEVENT_CONTENT", event );
					fragmentEditText.setArguments( bundle );
					launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, fragmentEditText, true );
					break;
				case DAYS:
					launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListDaysOfWeek( R.array.garleza_alarm_menu_list_of_days,
							R.layout.layout_list_item, R.array.garleza_alarm_title_list_of_days, alarm ), true );
					break;
				case RINGTONE:
					FragmentChooseRingtone fragment = FragmentChooseRingtone.createInstance( parent,
							RingtoneManager.TYPE_ALARM, alarm, true );

					launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, fragment, true );
					break;
				case VIBRATE:
					// VIBRATE and PROG_RING flip their flag in place with no editor, then refresh
					// the list and play the audio scroll feedback.
					alarm.vibrate = !alarm.vibrate;
					( (AlarmFieldsAdapter) mAdapter ).notifyDataSetChanged();
					this.launchAudioTaskScroll();
					break;
				case PROG_RING:
					alarm.incvol = !alarm.incvol;
					( (AlarmFieldsAdapter) mAdapter ).notifyDataSetChanged();
					this.launchAudioTaskScroll();
					break;
				case SUBMIT:
					// An id of -1 marks an alarm that has not been stored yet, so it is added as
					// new.
					if ( alarm != null && alarm.id == -1 )
					{
						AlarmsProvider.i().addAlarm( parent, alarm );
					}
					else if ( alarm != null )
					{
						// For an existing alarm, its snooze entry in the "AlarmPreference"
						// preferences is cleared, it is forced to enabled, and then it is saved.
						AlarmsProvider.i().clearSnoozePreference( parent, parent.getSharedPreferences(
								"AlarmPreference", Context.MODE_PRIVATE ), alarm.id );
						alarm.enabled = true;
						AlarmsProvider.i().setAlarm( parent, alarm );
					}
					parent.finishCurrentFragment();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean handled = true;
		// Back follows the same confirm, restore and close path as the NO key; all other keys go
		// to the base class.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			vibrate();
			String[] tab = parent.getResources().getStringArray( R.array.garleza_alarm_alarm_exit_message );
			launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo( tab[0], tab[1],
					new Runnable() {

						@Override
						public void run()
						{
							restoreAlarm();
							actionYes( FragmentKeyboard.KeyboardEventEnum.YES );
						}
					} ), true );
		}
		else
		{
			handled = super.onKeyDown( keyCode, event );
		}
		return handled;
	}

	public void setNeedToIncrement( boolean needToIncrement )
	{
		this.needToIncrement = needToIncrement;
	}

	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
		try
		{
			// Each of the three branches, whether the first visible item is past, at, or before
			// the last real field, relaunches the keyboard only when that item differs from the
			// cursor. Errors are logged, and super.onScroll still runs.
			if ( firstVisibleItem > ( getRealCount() - 1 ) )
			{
				if ( getIndexCursor() != firstVisibleItem )
				{
					launchKeyboardTask();
				}
			}
			else if ( firstVisibleItem == ( getRealCount() - 1 ) )
			{
				if ( getIndexCursor() != firstVisibleItem )
				{
					launchKeyboardTask();
				}
			}
			else
			{
				if ( getIndexCursor() != firstVisibleItem )
				{
					launchKeyboardTask();
				}
			}
		}
		catch ( Throwable e )
		{
			Log.e( "FragmentScreenListDynamicEditable", "", e );
		}
		super.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
	}

	public void launchKeyboardTask()
	{
		// Removing first ensures at most one launch is pending at any time.
		mHandler.removeCallbacks( keyboardRunnable );
		mHandler.post( keyboardRunnable );
	}

}

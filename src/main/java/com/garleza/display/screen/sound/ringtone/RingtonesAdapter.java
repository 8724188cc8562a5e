/*
 * Holds the sound list of one type and the sound currently chosen; the picker screen moves the
 * choice by row and reads it back to play or save it, and each row both shows and speaks the
 * sound's title.
 */
package com.garleza.display.screen.sound.ringtone;

import android.content.Context;

import com.garleza.display.screen.list.adapters.ListAbstractAdapterBasic;
import com.garleza.sounds.ringtones.RingtoneData;

import java.util.List;

/** The sounds of one type, by title, with the one currently chosen. */
public class RingtonesAdapter extends ListAbstractAdapterBasic
{
	private final List<RingtoneData> ringtones;
	private RingtoneData currentRingtone;

	public RingtonesAdapter(Context context, int itemLayout, List<RingtoneData> ringtones, RingtoneData currentRingtone)
	{
		super(context);
		this.mItemLayout = itemLayout;
		this.ringtones = ringtones;
		this.currentRingtone = currentRingtone;
	}

	public RingtoneData getCurrentRingtone()
	{
		return currentRingtone;
	}

	/** The row of the chosen sound, 0 when it is not listed. */
	public int getCurrentRingtoneIndex()
	{
		// indexOf compares with equals, so a chosen sound that is null or not in the list gives
		// -1, which becomes row 0.
		int index = ringtones.indexOf(currentRingtone);
		return index < 0 ? 0 : index;
	}

	public void setCurrentRingtone(int index)
	{
		// An out-of-range row leaves the previous choice unchanged.
		if (index >= 0 && index < ringtones.size())
		{
			currentRingtone = ringtones.get(index);
		}
	}

	@Override
	public int getRealCount()
	{
		return ringtones.size();
	}

	@Override
	protected CharSequence getDisplayText(int index, ViewHolder holder)
	{
		return ringtones.get(index).title;
	}

	@Override
	protected CharSequence getReadText(int index)
	{
		return ringtones.get(index).title;
	}
}

package com.garleza.display.screen.sound.ringtone;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.sounds.ringtones.RingtoneData;
import com.garleza.sounds.ringtones.RingtonesUtils;

import java.util.List;

/**
 * Chooses a sound of one type (RingtoneManager.TYPE_*): the list opens on the current one, each
 * sound reached is played, YES (or a tap) keeps the one under the cursor through saveRingtone. This
 * screen saves it as the phone's default sound of that type; the apps' pickers save it their way.
 */
public class FragmentSoundsPickRingtoneSimple extends FragmentScreenListDynamic
{
	protected int ringtoneType;

	public FragmentSoundsPickRingtoneSimple()
	{
		super();
	}

	public FragmentSoundsPickRingtoneSimple(RingtonesAdapter adapter, int title, int ringtoneType)
	{
		super(adapter, title);
		this.ringtoneType = ringtoneType;
		setIndexCursor(adapter.getCurrentRingtoneIndex());
	}

	public static FragmentSoundsPickRingtoneSimple createInstance(Context context, int ringtoneType)
	{
		RingtonesUtils.i().initialize(context);
		List<RingtoneData> ringtones = RingtonesUtils.i().getRingtones(ringtoneType, true);
		RingtonesAdapter adapter = new RingtonesAdapter(context, R.layout.layout_list_item, ringtones, RingtonesUtils.i().getActualRingtone(ringtoneType));
		return new FragmentSoundsPickRingtoneSimple(adapter, -2, ringtoneType);
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		super.handleKeyEvent(event);
		switch (event)
		{
			case UP:
			case DOWN:
				choose(getIndexCursor());
				break;
			case YES:
				choose(getIndexCursor());
				saveRingtone();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (position >= 0 && position < getRealCount())
		{
			vibrate();
			setIndexCursor(position);
			choose(position);
			saveRingtone();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		RingtonesUtils.i().finishMediPlayerWorker();
	}

	/** Makes the sound of this row the chosen one and plays it. */
	private void choose(int index)
	{
		RingtonesAdapter adapter = (RingtonesAdapter) getAdapter();
		adapter.setCurrentRingtone(index);
		if (adapter.getCurrentRingtone() != null)
		{
			RingtonesUtils.i().playRingtone(adapter.getCurrentRingtone().getUri(), ringtoneType);
		}
	}

	/** Keeps the chosen sound as the phone's default of this type, then closes. */
	protected void saveRingtone()
	{
		RingtoneData ringtone = ((RingtonesAdapter) getAdapter()).getCurrentRingtone();
		if (ringtone != null)
		{
			RingtonesUtils.i().backupRingtone(ringtoneType, ringtone.getUri());
		}
		parent.finishCurrentFragment();
	}

	@Override
	public boolean setDividerVisible()
	{
		return true;
	}
}

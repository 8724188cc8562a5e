/*
 * Lets the player pick a max-turn count for a custom game and hands it to a listener. buildView
 * starts from the last used count, falling back to the default if that value is not an allowed
 * option. It lays the options out as square number tiles, three per row, and keeps the tiles in
 * maxTurnsOptionsView in the same order as maxTurnsOptions. UP and DOWN go through
 * adjustMaxTurnIndex, setMaxTurnIndex and setMaxTurns: the index is clamped, the value is checked,
 * currentMaxTurns is stored, and updateView restyles the tiles and speaks just the number. YES, or
 * tapping the tile that is already selected, sends currentMaxTurns to the listener. updateView and
 * the key handlers read lists filled by buildView, so buildView must run before them.
 */
package com.garleza.minigames.dice421.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenMultiContent;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421Constants;
import com.garleza.minigames.dice421.Dice421Settings;
import com.garleza.utilities.GarlezaKeyboardTheme;

import java.util.ArrayList;
import java.util.List;

public class FragmentChooseMaxTurns extends FragmentScreenMultiContent
{
	/**
	 * Replaced in buildView by the stored last-used value when that value is an allowed option.
	 */
	protected int currentMaxTurns = Dice421Constants.MaxTurns.DEFAULT;
	/**
	 * Ordered list of allowed counts. Its indices drive UP and DOWN movement.
	 */
	protected List<Integer> maxTurnsOptions = null;
	/**
	 * Parallel to maxTurnsOptions. Each tile's tag holds its Integer value.
	 */
	protected List<TextView> maxTurnsOptionsView = null;
	/**
	 * Stays null with the empty constructor, in which case YES does only the default handling.
	 */
	protected OnMaxTurnsSelectedListener listener = null;

	public FragmentChooseMaxTurns()
	{
	}

	public FragmentChooseMaxTurns(int titleResourceId, OnMaxTurnsSelectedListener listener)
	{
		super(titleResourceId);

		this.listener = listener;
	}

	public static FragmentChooseMaxTurns createInstance(int titleResourceId, OnMaxTurnsSelectedListener listener)
	{
		FragmentChooseMaxTurns fragment = new FragmentChooseMaxTurns(titleResourceId, listener);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Runs after the superclass builds the view. It styles every tile and reads the full
		// prompt, not just the number.
		updateView();

		return view;
	}

	@Override
	public View buildView()
	{
		// Get max turns options
		currentMaxTurns = Dice421Settings.getLastUsedMaxTurns(parent);
		maxTurnsOptions = Dice421Constants.MaxTurns.getOptions();

		// Hypothetical example: with options 10, 20, 30 and a stored value of 25, the selection
		// starts at the default.
		if (!Dice421Constants.MaxTurns.isValidOption(currentMaxTurns))
		{
			currentMaxTurns = Dice421Constants.MaxTurns.DEFAULT;
		}

		maxTurnsOptionsView = new ArrayList<>();

		// Create main layout
		LinearLayout mainLayout = new LinearLayout(parent);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Create max turns label
		TextView maxTurnsLabel = new TextView(parent);
		maxTurnsLabel.setText(getString(R.string.garleza_minigames_421_custom_game_message_display));
		LinearLayout.LayoutParams maxTurnsLabelLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		maxTurnsLabelLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mainLayout.addView(maxTurnsLabel, maxTurnsLabelLayoutParam);

		// Actual options
		// Compute option dimension regarding screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: on a 1080 by 1920 pixel screen, min is 1080, so each tile is round(0.3 × 1080)
		// = 324 pixels square.
		int optionSize = Math.round(0.3F * Math.min(metrics.widthPixels, metrics.heightPixels));

		// Create option layout parameters
		LinearLayout.LayoutParams optionsLayoutParams = new LinearLayout.LayoutParams(optionSize, optionSize);
		optionsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		// One params object is shared by every tile, so all tiles get the same size, weight and
		// 5-pixel margins.
		optionsLayoutParams.weight = 1;
		optionsLayoutParams.setMargins(5, 5, 5, 5);

		// Create options
		LinearLayout horizontalLayout = null;
		// The count of tiles already added is the current index, so a new row starts at 0, 3, 6
		// and so on. Seven options give rows of 3, 3 and 1. The first pass always creates a row.
		for (Integer maxTurnOption : maxTurnsOptions)
		{
			// Create new horizontal layout every 3 options
			if ((maxTurnsOptionsView.size() % 3) == 0)
			{
				// Create horizontal layout
				horizontalLayout = new LinearLayout(parent);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				horizontalLayout.setLayoutParams(layoutParams);

				// Add new horizontal layout
				mainLayout.addView(horizontalLayout);
			}

			// Create option
			TextView optionView = new TextView(parent);
			String optionViewText = "" + maxTurnOption;
			optionView.setText(optionViewText);
			optionView.setPadding(10, 10, 10, 10);
			// The size is in pixels, taken as 0.38 of the keyboard preview text dimension.
			optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.garleza_soft_keyboard_previewtextsize) * 0.38F);
			optionView.setTypeface(Typeface.DEFAULT_BOLD);
			optionView.setSingleLine();
			// Centering and text alignment are applied only from API 17, where setTextAlignment
			// exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				optionView.setGravity(Gravity.CENTER);
				optionView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
			}
			// The boxed value is read back by updateView and by the click listener to identify the
			// tile.
			optionView.setTag(maxTurnOption);
			optionView.setOnClickListener(new OnClickOptionListener());

			// Add option to horizontal layout
			if (horizontalLayout != null)
			{
				horizontalLayout.addView(optionView, optionsLayoutParams);
			}

			// Keep track of option view
			maxTurnsOptionsView.add(optionView);
		}

		// No need to resize options
		setNotAdjustedViews(maxTurnsOptionsView);

		return mainLayout;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum)
	{
		switch (keyboardEventEnum)
		{
			case UP:
				vibrate();
				// UP moves to the previous option and DOWN to the next, with the index clamped at
				// both ends.
				adjustMaxTurnIndex(-1);
				break;

			case DOWN:
				vibrate();
				adjustMaxTurnIndex(1);
				break;

			case YES:
				// Default YES handling runs first, then the listener gets the current value.
				super.handleKeyEvent(keyboardEventEnum);
				// Notify listener
				if (listener != null)
				{
					listener.onMaxTurnsSelected(currentMaxTurns);
				}
				break;

			default:
				super.handleKeyEvent(keyboardEventEnum);
				break;
		}
	}

	public void updateView()
	{
		updateView(false);
	}

	protected void updateView(boolean quickSpeech)
	{
		// Update selection
		GarlezaKeyboardTheme keyboardTheme = GarlezaKeyboardTheme.buildCurrentKeyboardTheme(parent);
		GarlezaKeyboardTheme.KeyThemeProperties keyThemeProperties = keyboardTheme.getDefaultKeyThemeProperties();
		// The default key look gets, as its highlight state, the neutral look of the NO key.
		// Selected tiles show that look through setSelected.
		keyThemeProperties.setHighlightStateKeyThemeProperties(keyboardTheme.getKeyThemeProperties(FragmentKeyboard.KeyboardEventEnum.NO, 0, 0).getNeutralStateKeyThemeProperties());
		for (TextView textView : maxTurnsOptionsView)
		{
			int maxTurnOption = (Integer) textView.getTag();

			// Update background
			textView.setBackground(keyThemeProperties.getBackgroundDrawable(keyboardTheme.getMetrics()));
			textView.setTextColor(keyThemeProperties.getTextColor());
			// Exactly the tile whose tag equals currentMaxTurns is marked selected.
			textView.setSelected(maxTurnOption == currentMaxTurns);
			// Taps are enabled only outside blind mode. The click listener checks blind mode
			// again.
			textView.setClickable(!parent.isBlindMode);
		}

		// Read selection only or whole content
		if (quickSpeech)
		{
			// Quick speech reads only the number after a move. Otherwise the whole prompt template
			// is read.
			launchAudioTask(52, "" + currentMaxTurns, true);
		}
		else
		{
			launchAudioTask(52, getTextToSpeechContent(), true);
		}
	}

	protected void adjustMaxTurnIndex(int offset)
	{
		// currentMaxTurns is boxed, so indexOf compares by value. If it were not found, -1 plus an
		// offset is clamped later: -1 + 1 gives the first option.
		int currentOptionIndex = maxTurnsOptions.indexOf(currentMaxTurns);
		int newMaxTurnIndex = currentOptionIndex + offset;
		setMaxTurnIndex(newMaxTurnIndex);
	}

	protected void setMaxTurnIndex(int maxTurnIndex)
	{
		// Prevent over scroll
		maxTurnIndex = Math.max(maxTurnIndex, 0);
		maxTurnIndex = Math.min(maxTurnIndex, maxTurnsOptions.size() - 1);

		// Set new max turn value
		setMaxTurns(maxTurnsOptions.get(maxTurnIndex));
	}

	protected void setMaxTurns(int maxTurns)
	{
		// Values outside the allowed options are ignored, leaving both the selection and the view
		// unchanged.
		if (Dice421Constants.MaxTurns.isValidOption(maxTurns))
		{
			// Keep track of the new value
			currentMaxTurns = maxTurns;

			updateView(true);
		}
	}

	@Override
	protected String getTextToSpeechContent()
	{
		// Fills the read-aloud template with the current count.
		return getString(R.string.garleza_minigames_421_custom_game_message_template_read, currentMaxTurns);
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled()
	{
		return false;
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
	{
		return new FragmentKeyboard.NavigationKeyboardBuilder()
		.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040")
		.buildAsList();
	}

	public interface OnMaxTurnsSelectedListener
	{
		public void onMaxTurnsSelected(int maxTurns);
	}

	/**
	 * Ignored in blind mode. A tap on another tile selects it, and a tap on the selected tile
	 * confirms it as YES does.
	 */
	private class OnClickOptionListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if (!parent.isBlindMode)
			{
				int newMaxTurns = (Integer) view.getTag();

				if (currentMaxTurns != newMaxTurns)
				{
					setMaxTurns(newMaxTurns);
				}
				else
				{
					handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
				}
			}
		}
	}
}

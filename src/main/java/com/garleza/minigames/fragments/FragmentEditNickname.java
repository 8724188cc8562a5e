/*
 * Lets the player type a nickname. On confirm, the nickname is stored on a high score, as the
 * app-wide default nickname, or both. The field starts with the score's nickname or with the
 * stored default. It also records that the default-nickname prompt has been seen.
 */
package com.garleza.minigames.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.AbstractHighScoresManager;
import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;

public class FragmentEditNickname extends FragmentScreenScrollEditText {
	protected AbstractHighScoresManager highScoresManager;
	protected AbstractGameOptions gameOptions;
	protected MiniGamesScore score;
	protected String preFilledNickname;
	
	/**
	 * Leaves every field null. The screen then starts empty and confirming only writes the default
	 * nickname.
	 */
	public FragmentEditNickname() {
		this.highScoresManager = null;
		this.gameOptions = null;
		this.score = null;
		this.preFilledNickname = null;
	}
	
	public FragmentEditNickname(int title, AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions, MiniGamesScore score) {
		super(title);
		
		this.highScoresManager = highScoresManager;
		this.gameOptions = gameOptions;
		this.score = score;
		// The score must be non-null here, because its nickname is read at once.
		this.preFilledNickname = score.getNickname();
	}

	public FragmentEditNickname(int title, String defaultNickname) {
		super(title);
		
		this.highScoresManager = null;
		this.gameOptions = null;
		this.score = null;
		this.preFilledNickname = defaultNickname;
	}
	
	public static FragmentEditNickname createInstance(AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions, MiniGamesScore score) {
		// Returns null when the manager or options are missing or invalid, so callers must handle
		// a null screen.
		if(highScoresManager != null && gameOptions != null && !highScoresManager.isInvalidOptions(gameOptions)) {
			return new FragmentEditNickname(R.array.garleza_minigames_421_edit_nickname_array, highScoresManager, gameOptions, score);
		}
		
		return null;
	}

	public static FragmentEditNickname createInstance(Context context) {
		return new FragmentEditNickname(R.array.garleza_minigames_default_nickname_array, GlobalSettings.getDefaultNickname(context));
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// A null nickname leaves the field empty.
		if(this.preFilledNickname != null) {
			setTextContent(this.preFilledNickname);
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		String defaultNickname = GlobalSettings.getDefaultNickname(this.parent);
		
		// Stores an empty string only when no default nickname exists yet. FragmentHighScores
		// opens this screen automatically only while the default is null, so this stops the prompt
		// from appearing twice.
		if(defaultNickname == null) {
			GlobalSettings.setDefaultNickname(this.parent, "");
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean isTextReadAtResume() {
		return true;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum anEvent) {
		// Lets the superclass handle the key first, then acts on YES.
		super.handleKeyEvent(anEvent);
		
		switch(anEvent) {
		case YES: {
			String newNickname = getEditTextContent();
			String defaultNickname = GlobalSettings.getDefaultNickname(this.parent);
			
			// Cuts the name to at most 16 characters; a 20-character entry keeps only its first
			// 16.
			if(newNickname != null && newNickname.length() > 16) {
				newNickname = newNickname.substring(0, 16);
			}
			
			// The score's nickname is updated only when a valid manager, valid options and a score
			// are all present.
			if(this.highScoresManager != null && this.gameOptions != null && !this.highScoresManager.isInvalidOptions(this.gameOptions) && this.score != null) {
				this.highScoresManager.updateScoreNickname(this.gameOptions, this.score, newNickname);
			}
			
			// The default nickname is overwritten when no score is being edited, as on the
			// default-nickname screen, or when none is stored yet. Editing a score otherwise
			// leaves an existing default alone.
			if(this.score == null || defaultNickname == null) {
				GlobalSettings.setDefaultNickname(this.parent, newNickname);
			}

			this.parent.finishCurrentFragment();
		}
		break;
		}
	}
}

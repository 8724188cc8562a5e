/*
 * Describes one memory game setup: button count, hidden mode, text-to-speech mode and sound set.
 * From it, the class derives each button's sound and volume, a validity check, a title label, and
 * the keys used for local high scores and online rankings. Both keys encode only the button count
 * and the two modes, so setups that differ only in sound set share one score list.
 */
package com.garleza.minigames.memory;

import android.content.Context;
import android.util.Pair;

import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.R;

public class MemoryGameOptions extends AbstractGameOptions {

	// There are 5 colors for the on-screen tones
	protected int maxButtons = 4;
	
	protected boolean hiddenMode = false;
	
	protected boolean textToSpeechMode = false;
	
	protected MemoryGameConstants.ButtonSounds buttonSounds = MemoryGameConstants.ButtonSounds.Default;

	public MemoryGameOptions(){
		
	}
	
	public MemoryGameOptions(int maxButtons, boolean textToSpeechMode, boolean hiddenMode, MemoryGameConstants.ButtonSounds buttonSounds){
		super();
		this.maxButtons = maxButtons;
		this.hiddenMode = hiddenMode;
		this.textToSpeechMode = textToSpeechMode;
		this.buttonSounds = buttonSounds;
	}
	
	public int getMaxButtons() {
		return maxButtons;
	}
	
	public boolean isHiddenMode() {
		return hiddenMode;
	}
	
	public MemoryGameConstants.ButtonSounds getButtonSounds() {
		return buttonSounds;
	}

	public boolean isTextToSpeechMode() {
		return textToSpeechMode;
	}
	
	/**
	 * The index is bounded first by the button count, then by the sound set's own array; outside
	 * either bound the result is 0.
	 */
	public int getButtonSoundResId(int buttonIndex) {
		int result = 0;
		
		if(buttonIndex >= 0 && buttonIndex < this.getMaxButtons()){
			result = this.getButtonSounds().getButtonSoundResId(buttonIndex);
		}
		
		return result;
	}
	
	public Pair<Float, Float> getButtonVolume(int buttonIndex) {
		Pair<Float, Float> result = MemoryGameConstants.DEFAULT_VOLUME_PAIR;
		
		if(buttonIndex >= 0 && buttonIndex < this.getMaxButtons()){
			result = this.getButtonSounds().getButtonVolume(buttonIndex);
		}
		
		return result;
	}

	@Override
	public boolean isValidGameOptions() {
		// With the current constants, only a button count of 4 passes.
		return MemoryGameConstants.MaxButtons.isValidOption(this.getMaxButtons()) && this.getButtonSounds() != null;
	}
	
	@Override
	public String buildTitleLabel(Context context) {
		// With both modes on, the result is the high-scores text, then " - ", then the expert and
		// beginner texts; trim drops the leading space.
		String result = context.getString(R.string.garleza_minigames_menu_highscores);
		
		String optionsLabel = "";
		
		if(this.isHiddenMode()){
			optionsLabel += " " + context.getString(R.string.garleza_minigames_memory_expertmode);
		}
		if(this.isTextToSpeechMode()) {
			optionsLabel += " " + context.getString(R.string.garleza_minigames_memory_beginnermode);
		}
		
		if(optionsLabel != null && !optionsLabel.isEmpty()){
			result += " - " + optionsLabel.trim();
		}
		
		return result;
	}

	@Override
	protected String toPreferenceAttributeString() {
		StringBuilder result = new StringBuilder();
		
		// For example, 4 buttons in hidden mode without TTS gives "Scores-4MaxButtons-Hidden".
		result.append("Scores-")
			.append(this.getMaxButtons()).append("MaxButtons")
			.append(this.isHiddenMode() ? "-Hidden" : "")
			.append(this.isTextToSpeechMode() ? "-Tts" : "");
		
		return result.toString();
	}
	
	@Override
	public String getOnlineGameId() {
		return "Memory";
	}
	
	@Override
	public String buildOnlineGameOptionsId() {
		StringBuilder result = new StringBuilder();
		
		// For example, 4 buttons with both modes on gives "MB4HidTts".
		result.append("MB").append(this.getMaxButtons())
			.append(this.isHiddenMode() ? "Hid" : "")
			.append(this.isTextToSpeechMode() ? "Tts" : "");
		
		return result.toString();
	}
}

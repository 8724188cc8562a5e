/*
 * Holds the memory game's fixed data: button color themes, sound-effect resources, and sound sets
 * that give four note resources and a volume pair for each button. MaxButtons derives the allowed
 * button count from how many sounds and themes exist, and the options class validates against it.
 */
package com.garleza.minigames.memory;

import android.graphics.Color;
import android.util.Pair;

import com.garleza.minigames.R;

import java.util.Arrays;
import java.util.List;

public class MemoryGameConstants {

	public static final Pair<Float, Float> DEFAULT_VOLUME_PAIR = new Pair<Float, Float>(Float.valueOf(0.90f), Float.valueOf(0.90f));
	/**
	 * Five themes, each with a border color of 0 until setBorderColor is called.
	 */
	public static final ButtonTheme BUTTON_THEMES[] = new ButtonTheme[]{
		// Button1
		new ButtonTheme(Color.parseColor("#009900"), Color.parseColor("#33cf33"), 0), 
		// Button2
		new ButtonTheme(Color.parseColor("#990000"), Color.parseColor("#cf3535"), 0),
		// Button3
		new ButtonTheme(Color.parseColor("#8b8c1a"), Color.parseColor("#ffff33"), 0),
		// Button4
		new ButtonTheme(Color.parseColor("#196389"), Color.parseColor("#318d9d"), 0),
		// Button5
		new ButtonTheme(Color.parseColor("#9d319c"), Color.parseColor("#ff00ff"), 0)
	};
	
	public interface SoundEffects{
		int SUCCESS = R.raw.sound_success;
		int ERROR = R.raw.game_over;
	}
	
	public static enum ButtonSounds {
		/**
		 * Every sound set has four notes and shares DEFAULT_BUTTON_VOLUME, so note i uses volume
		 * pair i.
		 */
		Default(new int[]{R.raw.piano_note1, R.raw.piano_note2, R.raw.piano_note3, R.raw.piano_note4}, DEFAULT_BUTTON_VOLUME),
		Bell(new int[]{R.raw.bell_note1, R.raw.bell_note2, R.raw.bell_note3, R.raw.bell_note4}, DEFAULT_BUTTON_VOLUME),
		Plucked(new int[]{R.raw.plucked_note1, R.raw.plucked_note2, R.raw.plucked_note3, R.raw.plucked_note4}, DEFAULT_BUTTON_VOLUME),
		Plucked2(new int[]{R.raw.plucked2_note1, R.raw.plucked2_note2, R.raw.plucked2_note3, R.raw.plucked2_note4}, DEFAULT_BUTTON_VOLUME);
		
		private int[] buttonSoundsResIds = null;
		private List<Pair<Float, Float>> buttonVolume = null;
		
		private ButtonSounds(int[] buttonSoundsResIds, List<Pair<Float, Float>> buttonVolume){
			this.buttonSoundsResIds = buttonSoundsResIds;
			this.buttonVolume = buttonVolume;
		}
		
		public int[] getButtonSoundsResIds() {
			return buttonSoundsResIds;
		}
		
		/**
		 * Returns 0 when the array is null or the index is out of range. For example, index 4 on
		 * Default, whose array has length 4, gives 0.
		 */
		public int getButtonSoundResId(int buttonSoundIndex){
			int result = 0;
			
			if(this.getButtonSoundsResIds() != null && buttonSoundIndex >= 0 && buttonSoundIndex < this.getButtonSoundsResIds().length){
				result = this.getButtonSoundsResIds()[buttonSoundIndex];
			}
			
			return result;
		}

		/**
		 * Falls back to DEFAULT_VOLUME_PAIR (0.90, 0.90) for an index outside the volume list.
		 */
		public Pair<Float, Float> getButtonVolume(int buttonSoundIndex) {
			Pair<Float, Float> result = DEFAULT_VOLUME_PAIR;
			
			if(this.buttonVolume != null && buttonSoundIndex >= 0 && buttonSoundIndex < this.buttonVolume.size()){
				result = this.buttonVolume.get(buttonSoundIndex);
			}

			return result;
		}

		/**
		 * Returns the longest sound array among the constants, which is 4 for the sets defined
		 * here.
		 */
		private static final int getMaxButtonSounds(){
			int maxButtonSounds = 0;
			
			for(ButtonSounds buttonSounds : ButtonSounds.values()){
				if(buttonSounds.getButtonSoundsResIds() != null 
						&& buttonSounds.getButtonSoundsResIds().length > maxButtonSounds){
					maxButtonSounds = buttonSounds.getButtonSoundsResIds().length;
				}
			}
			
			return maxButtonSounds;
		}
	}
	
	public abstract static class MaxButtons{
		/**
		 * min(4 sounds, 5 themes) = 4, so a fifth theme is never reachable as a button count.
		 */
		private static final int MAX_BUTTONS_OPTION = Math.min(ButtonSounds.getMaxButtonSounds(), BUTTON_THEMES.length);
		/**
		 * min(4, 4) = 4, so isValidOption accepts only 4; for example, 5 fails the upper bound.
		 */
		private static final int MIN_BUTTONS_OPTION = Math.min(4, MAX_BUTTONS_OPTION);
		
		public static boolean isValidOption(int maxButtonsOption){
			return maxButtonsOption >= MIN_BUTTONS_OPTION && maxButtonsOption <= MAX_BUTTONS_OPTION;
		}
	}
	
	/**
	 * The first pair equals the default, the second and third each weight one side at 0.10 against
	 * 0.90, and the fourth uses 1.80 for both.
	 */
	private static List<Pair<Float, Float>> DEFAULT_BUTTON_VOLUME = Arrays.asList(
			DEFAULT_VOLUME_PAIR, 
			new Pair<Float, Float>(Float.valueOf(0.10f), Float.valueOf(0.90f)), 
			new Pair<Float, Float>(Float.valueOf(0.90f), Float.valueOf(0.10f)), 
			new Pair<Float, Float>(Float.valueOf(1.80f), Float.valueOf(1.80f))
		);
}

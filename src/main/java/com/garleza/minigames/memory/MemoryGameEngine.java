package com.garleza.minigames.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the sequence the player must repeat and the player's progress through the current round.
 */
public class MemoryGameEngine {

	protected Random randomGenerator = null;
	
	protected ArrayList<SequenceItem> referenceSequence = null; 
	protected ArrayList<Integer> userInputSequence = null;
	
	protected boolean isGameFinished = false;
	
	protected MemoryGameOptions options = null;
	
	public MemoryGameEngine(MemoryGameOptions options){
		super();
		
		this.options = options;
		
		this.randomGenerator = new Random();
		
		this.referenceSequence = new ArrayList<SequenceItem>();
		this.userInputSequence = new ArrayList<Integer>();
	}

	public MemoryGameOptions getOptions() {
		return options;
	}

	public int getMaxButtons() {
		return this.getOptions().getMaxButtons();
	}
	
	public ArrayList<SequenceItem> getReferenceSequence() {
		return referenceSequence;
	}

	public ArrayList<Integer> getUserInputSequence() {
		return userInputSequence;
	}

	public int getCurrentScore(){
		// The sequence starts with one item and grows by one per completed round; size 5 gives a
		// score of 4, and an empty sequence gives 0.
		return Math.max(0, this.getReferenceSequence().size() - 1); 
	}
	
	public boolean isGameFinished() {
		return isGameFinished;
	}
	
	/**
	 * Decreases the start delays in order to increase progressively the challenge level
	 * 
	 * @return A new sequence, having the same items than the game's current reference sequence,
	 *         but with a lower start delay
	 */
	public ArrayList<SequenceItem> getReducedStartDelayRefSequence(){
		ArrayList<SequenceItem> result = new ArrayList<SequenceItem>();
		
		// General Idea: the more tones the player have to remember in the sequence, the lower the start delay. 
		// The correlation is logarithmic, with the number (n) of sequence notes as entry.
		// The start delay is never reduced by more than 50%.
		
		int n = this.getReferenceSequence().size();
		
		curveStartYValue:
		;
		// n = 1 gives 1.0 (no reduction), n = 10 about 0.62, n = 40 exactly 0.5. With an empty
		// sequence the value is clamped to 0.5, the loop never runs and an empty list is returned.
		double curveStartYValue = 1 / (1.0 + Math.log(n) / Math.log(40));
		
		if(curveStartYValue < 0.5){
			curveStartYValue = 0.5;
		}
		
		// So the reduction factor's Y should start at "curveStartYValue" and end up at 1.
		// Also, in order to create a curve we use this formula:
		//    [curveStartYValue] + log(1 + ([currentSequenceItemIndex]+1) * [curveIncrement])
		
		// In order to evenly distribute all the values between curveStartYValue and 1, we compute a curve increment:
		double curveIncrement = (1 - curveStartYValue) / n;
		
		// Only new items are created; the reference sequence and its delays are left unchanged.
		for(int i=0; i<this.getReferenceSequence().size(); i++){
			SequenceItem refSequence = this.getReferenceSequence().get(i);
			
			// For n = 10, factors rise from about 0.65 on the first item to about 0.94 on the
			// last. They never exceed 1, so delays are never increased.
			double newReductionFactor = curveStartYValue + Math.log(1 + ((i+1) * curveIncrement));
			
			// Insert the item with its reduced start delay
			long newStartDelay = Math.round(refSequence.getStartDelay() * newReductionFactor);
			result.add(new SequenceItem(refSequence.getButtonIndex(), newStartDelay));
		}
		
		return result;
	}
	
	public void startNewSequence(){
		this.isGameFinished = false;
		this.getReferenceSequence().clear();
		this.getUserInputSequence().clear();
		
		// The loop count sets the length of the first round.
		for(int i=0; i<1; i++){
			this.addNewSequenceItem();
		}
	}
	
	/**
	 * Input while finished, after the round is complete, outside 0 to maxButtons-1, or not
	 * matching the expected button ends the game.
	 */
	public InputResult notifyUserInput(int userInputIndex){
		
		// If the game is finished, simply return the incorrect status
		if(!this.isGameFinished() && this.getUserInputSequence().size() < this.getReferenceSequence().size()){
			
			if(userInputIndex >= 0 && userInputIndex < this.getMaxButtons()){
				int refIndex = this.getReferenceSequence().get(this.getUserInputSequence().size()).getButtonIndex();
				
				if(refIndex == userInputIndex){
					this.getUserInputSequence().add(Integer.valueOf(userInputIndex));
					
					// Check if the sequence is complete
					if(this.getReferenceSequence().size() == this.getUserInputSequence().size()){
						// Cleared before the new item is added so the next round is checked from
						// index 0.
						this.getUserInputSequence().clear();
						
						// Add another tone
						this.addNewSequenceItem();
						
						// Enum constants are shared, so each call overwrites newSequence for every
						// holder. The list is the live reference sequence, not a copy, and should
						// be read before the next input.
						return InputResult.Correct.setNewSequence(this.getReferenceSequence());
					}
					else{
						return InputResult.Correct.setNewSequence(null);
					}
				}
			}
		}
		
		this.isGameFinished = true;
		return InputResult.Incorrect;
	}
	
	protected void addNewSequenceItem(){
		SequenceItem newSequenceItem = this.generateSequenceItem();
		
		this.getReferenceSequence().add(newSequenceItem);
	}
	
	protected SequenceItem generateSequenceItem(){
		// The button index lies in 0 to maxButtons-1, and Random.nextInt throws if maxButtons is
		// not positive. The delay lies between 450 and 799 inclusive.
		int newToneIndex = this.randomGenerator.nextInt(this.getMaxButtons());
		long startDelay = 450 + this.randomGenerator.nextInt(350);
		
		return new SequenceItem(newToneIndex, startDelay);
	}
	
	public enum InputResult { 
		Correct,
		Incorrect;
		
		private List<SequenceItem> newSequence = null;
		
		private InputResult(){}
		
		public List<SequenceItem> getNewSequence() {
			return newSequence;
		}
		
		private InputResult setNewSequence(List<SequenceItem> newSequence) {
			this.newSequence = newSequence;
			return this;
		}
	}
	
}

package com.garleza.minigames.memory.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.minigames.memory.MemoryGameOptions;

/**
 * A derived {@link MemoryGameCommonUi} to which the gesture / keyboard support is added.
 * 
 *
 */
public class MemoryGameVoxUi extends MemoryGameCommonUi {
	
	/**
	 * @param context
	 * @param speechRequestListener
	 * @param options
	 */
	public MemoryGameVoxUi(Context context, RequestListener speechRequestListener, MemoryGameOptions options) {
		super(context, speechRequestListener, options);
	}

	/* (non-Javadoc)
	 * @see com.garleza.minigames.memory.ui.MemoryGameCommonUi#buildView(android.content.Context)
	 */
	@Override
	protected View buildView(Context context) {
		View result = super.buildView(context);
		// Side is 75% of the first button's layout height, e.g. a height of 120 px gives 90 px
		// square buttons.
		int squareDim = Math.round(0.75f * buttonsView[0].getView().getLayoutParams().height);
		// The button views must sit in a LinearLayout, or this cast throws.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buttonsView[0].getView().getLayoutParams();
		params.width = squareDim;
		params.height = squareDim;
		// Every button gets this same params instance, so all buttons share one width and height.
		for (MemoryGameButtonView button : buttonsView) {
			button.getView().setLayoutParams(params);
			button.setTextSizeRatio(0.5f);
			// Touch does not press these buttons; presses come from the keypad mapping in
			// handleCommand.
			button.getButtonView().setClickable(false);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.garleza.minigames.memory.ui.MemoryGameCommonUi#handleCommand(com.garleza.minigames.memory.ui.MemoryGameCommonUi.Command)
	 */
	@Override
	protected void handleCommand(Command command) {
		// The base handling runs first; keypad events are then mapped on top of it.
		super.handleCommand(command);
		if (command!=null) {
			switch (command.getType()) {
			case Custom:
				if (command.getFirstArg()!=null) {
					try {
						// Custom commands with a non-keyboard argument fail this cast and are
						// ignored below.
						FragmentKeyboard.KeyboardEventEnum keyEvent = (FragmentKeyboard.KeyboardEventEnum)command.getFirstArg();
						switch (keyEvent) {
						// Keys 1, 3, 7 and 9 press buttons 0 to 3; keep this in step with
						// getTextToReadForButton.
						case ONE:
							fireCommand(Command.PRESS_BUTTON[0]);
							break;
						case THREE:
							fireCommand(Command.PRESS_BUTTON[1]);
							break;
						case SEVEN:
							fireCommand(Command.PRESS_BUTTON[2]);
							break;
						case NINE:
							fireCommand(Command.PRESS_BUTTON[3]);
							break;
						case UP:
						case DOWN:
							// Reading the full label is the only action; falling into default just
							// breaks.
							fireSpeechRequest(buildCompleteLabel());
						default:
							// Ignore
							break;
						}
					} catch (ClassCastException e) {
						// ignore (unknown event source).
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Return the text to read for a specific button.
	 * This implementation is speech oriented (with the ability to press memory buttons with keyboard feature).
	 * @param buttonId the button we want to compute the read-text for.
	 * @return The text that corresponds to the content of that button.
	 */
	@Override
	public String getTextToReadForButton(int buttonId) {
		// Ids outside 0 to 3 read as an empty string.
		String result = "";
		switch(buttonId) {
		// Each digit is the keypad key that presses this button in handleCommand.
		case 0:
			result = "1";
			break;
		case 1:
			result = "3";
			break;
		case 2:
			result = "7";
			break;
		case 3:
			result = "9";
			break;
		default:
			break;
		}
		return result;
	}
}

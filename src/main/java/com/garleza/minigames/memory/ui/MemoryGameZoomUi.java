package com.garleza.minigames.memory.ui;

import android.content.Context;
import android.view.View;

import com.garleza.minigames.memory.MemoryGameOptions;

/**
 * A derived {@link MemoryGameCommonUi} to which the touch support is added.
 * 
 *
 */
public class MemoryGameZoomUi extends MemoryGameCommonUi {

	/**
	 * @param context
	 * @param speechRequestListener
	 * @param options
	 */
	public MemoryGameZoomUi(Context context, RequestListener speechRequestListener, MemoryGameOptions options) {
		super(context, speechRequestListener, options);
	}

	/* (non-Javadoc)
	 * @see com.garleza.minigames.memory.ui.MemoryGameCommonUi#buildView(android.content.Context)
	 */
	@Override
	protected View buildView(Context context) {
		View result = super.buildView(context);
		
		// Each listener holds its own index, so a click fires the press command for that button.
		for (int i = 0; i < buttonsView.length; ++i) {
			buttonsView[i].setOnClickListener(new OnButtonClickListener(i));
		}
		
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	/////	View ONLY inner class
	//////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Inner class for the standard view click events.
	 * 
	 *
	 */
	private class OnButtonClickListener implements View.OnClickListener {
		
		/**
		 * The index of the button corresponding to this instance of listener.
		 */
		private int buttonIndex = 0;
		
		
		/**
		 * Basic constructor, with the buttonIndex to affect at the instance, so we can form the command to fire.
		 * @param buttonIndex Index of the button that is registered to this listener. 
		 */
		private OnButtonClickListener(int buttonIndex) {
			// Fixed at construction; one listener serves one button.
			this.buttonIndex = buttonIndex;
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// The index must stay within the PRESS_BUTTON range, which holds as long as
			// buttonsView is no longer than that array.
			fireCommand(Command.PRESS_BUTTON[buttonIndex]);
		}
		
	}

}

package com.garleza.customComponents;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Linked to {@link #SelectedHorizontalScrollItem} but attached to an auto scrolled animation
 * instead of a momentum.
 */
public class HorizontalAutoScrollItem implements TextWatcher {

	//MEMBERS

	private int index = -1;

	private View parentView = null;

	//The list of matching text view.
	private List<TextView> views = null;

	//Cached maximum text length.
	private float cachedMaxTextLength = -1;


	//Attributes used for the animation
	//-----------------------------------------------------------------------------------------------

	//The handler.
	private Handler handler = null;

	//The runnable used to restart the auto scrolled animation.
	private RestartAutoScrollAnimationRunnable restartAutoScrollAnimationRunnable = null;

	//The runnable used to run the auto scrolled animation.
	private HorizontalAutoScrollAnimationRunnable horizontalAutoScrollAnimationRunnable = null;


	//CTOR

	/**
	 * Handles the horizontal auto scroll of an item.
	 * @param handler		The handler used to schedule the animation.
	 * @param index			The item's index
	 * @param parentView	The item's parent view.
	 * @param views			The list of views that must be horizontally scrolled.
	 */
	public HorizontalAutoScrollItem(Handler handler, int index, View parentView, List<TextView> views) {
		this.handler = handler;
		this.index = index;
		this.parentView = parentView;
		this.views = views;

		//Create the runnables
		this.restartAutoScrollAnimationRunnable = new RestartAutoScrollAnimationRunnable();
		this.horizontalAutoScrollAnimationRunnable = new HorizontalAutoScrollAnimationRunnable();

		//Adds the text watcher
		if (views != null) {
			// This object is added as watcher on every non-null view; release() removes
			// it.
			for (TextView textView : views) {
				if (textView != null)
					textView.addTextChangedListener(this);
			}
		}

	}

	/**
	 * Returns the Item index.
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Returns the parent view.
	 */
	public View getParentView() {
		return this.parentView;
	}


	//MEMBERS
	//-----------------------------------------------------------------------------------------------

	/**
	 * Animate the Item
	 */
	public void animate() {

		//Cancel previous animation.
		this.cancelAnimation();

		//Starts the animation
		this.computeAnimation();

	}

	/**
	 * Cancels the current animation.
	 */
	public void cancelAnimation() {

		//Restore scrollX to 0.
		this.setScrollX(0);

		//Cancel the remaining runnables.
		if (handler != null) {
			handler.removeCallbacks(restartAutoScrollAnimationRunnable);
			handler.removeCallbacks(horizontalAutoScrollAnimationRunnable);
		}

	}

	/**
	 * Pause the current animation.
	 */
	public void pauseAnimation() {

		//Removes scheduled animation runnables.
		if (handler != null) {
			// Unlike cancelAnimation, scrollX is kept, so resumeAnimation continues from the
			// current position instead of 0.
			handler.removeCallbacks(restartAutoScrollAnimationRunnable);
			handler.removeCallbacks(horizontalAutoScrollAnimationRunnable);
		}

	}

	/**
	 * Resume the current animation.
	 */
	public void resumeAnimation() {

		//Restart/resume the animation.
		this.computeAnimation();

	}

	/**
	 * Release the Item
	 */
	public void release() {

		//Cancel all the animations.
		this.cancelAnimation();

		//Reset the parent view
		this.parentView = null;

		//Reset the views
		if (this.views != null) {
			for (TextView textView : this.views) {
				if (textView != null)
					textView.removeTextChangedListener(this);
			}
		}
		this.views = null;

		//Reset and release the handler
		this.handler = null;
		// From here on computeAnimation schedules nothing, because the handler is null.
		this.restartAutoScrollAnimationRunnable = null;
		this.horizontalAutoScrollAnimationRunnable = null;
	}


	//UTILS

	/**
	 * Return the scrollX position from the first text view. Note: since all the text view must
	 * have the same scrollX X, values, we ignore theother text view scrollX values and it is
	 * safe.
	 */
	private int getScrollX() {

		return (this.views != null) ? this.views.get(0).getScrollX() : 0;

	}

	/**
	 * Scroll the item from the specified x.
	 */
	private void scrollXBy(int xScroll) {

		//Compute the new scroll value.
		int newScrollX = this.getScrollX() + xScroll;

		//Apply the scroll on all the views.
		this.setScrollX(newScrollX);

	}

	/**
	 * Apply the scroll X on all the view.
	 */
	private void setScrollX(int newScrollX) {

		//Compute the scroll required
		int maxScrollX = this.getMaxScrollX();
		// Clamped to 0..getMaxScrollX(). Example: 500 px of text in a 400 px parent gives 500 -
		// 320 = 180; text narrower than 80% of the parent gives 0, so nothing scrolls.
		if (newScrollX < 0)
			newScrollX = 0;
		else if (newScrollX > maxScrollX)
			newScrollX = maxScrollX;

		//Update all the text views
		if (this.views != null) {
			// Every non-null view gets the same value, which is why getScrollX() can read the
			// first view only.
			for (TextView textView : this.views) {
				if (textView != null)
					textView.setScrollX(newScrollX);
			}
		}

	}

	/**
	 * Return the max value of scrollX size that must not be reached.
	 */
	private int getMaxScrollX() {

		//Max text length minus 80% of the parent width.
		return (this.parentView != null) ?
				Math.max(0, Math.round(this.getMaxTextLength() - 0.8f * this.parentView.getMeasuredWidth()))
				: 0;

	}

	/**
	 * Returns the longuest text length.
	 */
	private float getMaxTextLength() {

		float maxTextWidth = 0;

		// The cached width is valid only while above -1, and afterTextChanged resets it to -1.
		// With views null, -1 is returned and the max scroll becomes 0.
		if (this.parentView == null) {

			//ParentView not available anymore !
			maxTextWidth = 0;

		} else if (this.cachedMaxTextLength > -1) {

			//Use the cached max text length
			maxTextWidth = this.cachedMaxTextLength;

		} else {

			//Recompute the max text length.
			maxTextWidth = -1;

			if (this.views != null) {
				for (TextView textView : views) {
					if (textView != null) {
						CharSequence text = textView.getText();
						// Rendered width from each view's own Paint, so views with different text
						// sizes compare by pixels, not by character count.
						float textWidth = textView.getPaint().measureText(text, 0, text.length());
						if (textWidth > maxTextWidth)
							maxTextWidth = textWidth;
					}
				}

			}

			//Cache the value
			this.cachedMaxTextLength = maxTextWidth;

		}

		return maxTextWidth;

	}

	/**
	 * Return the x scroll step based on the text size.
	 */
	private int getScrollXStep() {

		// Pixels per 10 ms tick, from the first view's text size: 32 px text gives round(1.51) =
		// 2, 9 px text gives round(0.95) = 1.
		return (this.views != null) ?
				(int)Math.round(Math.log10(this.views.get(0).getTextSize()))
				: 0;

	}

	/**
	 * Compute the next auto scroll animation
	 */
	private void computeAnimation() {

		if (handler != null) {

			//Cancel the remaining runnables.
			this.handler.removeCallbacks(this.restartAutoScrollAnimationRunnable);
			// Both runnables are removed first so at most one is ever pending; calling this twice
			// must not double the scroll speed.
			this.handler.removeCallbacks(this.horizontalAutoScrollAnimationRunnable);

			// Cycle: at scroll 0 wait 750 ms, then step every 10 ms up to the max, wait 750 ms
			// there, then the restart runnable calls animate(), which jumps back to 0 and starts
			// again.
			if (this.getScrollX() == 0) {

				//Start the animation after a 750 ms.
				this.handler.postDelayed(this.horizontalAutoScrollAnimationRunnable, 750);

			} else if (this.getScrollX() < getMaxScrollX()) {

				//Scroll max reach not reached yet, so continue scrolling the item.
				this.handler.postDelayed(this.horizontalAutoScrollAnimationRunnable, 10);

			} else {

				//Scroll max reach, so wait 750ms before restarting the animation.
				this.handler.postDelayed(this.restartAutoScrollAnimationRunnable, 750);

			}

		}

	}


	//RUNNABLE

	/**
	 * Class used to restart the auto scrolled animation.
	 */
	private class RestartAutoScrollAnimationRunnable implements Runnable {

		@Override
		public void run() {
			HorizontalAutoScrollItem.this.animate();
		}

	}

	/**
	 * Class used to run the auto scrolled animation.
	 */
	private class HorizontalAutoScrollAnimationRunnable implements Runnable {

		@Override
		public void run() {

			//Scroll element
			scrollXBy(getScrollXStep());

			//Continue animation
			computeAnimation();

		}

	}

	//TEXTWATCHER

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//Ignore
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//Ignore
	}

	/**
	 * Any edit in any watched view drops the cached width and restarts the cycle from scroll 0.
	 * After release() the handler and views are null, so this does nothing.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		//Force max text length recompute
		this.cachedMaxTextLength = -1;

		//Restart animation.
		this.animate();

	}

}

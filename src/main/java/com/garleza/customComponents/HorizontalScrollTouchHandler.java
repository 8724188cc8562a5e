package com.garleza.customComponents;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;

import java.util.List;

/**
 * Consumes every event and starts a horizontal drag of an item's single-lined text views only once
 * the finger moves past TOUCH_SLOP; during a drag the list's item click listeners are removed.
 */
public class HorizontalScrollTouchHandler implements ListViewGarleza.CustomTouchEventHandler {

	//MEMBERS

	private static float TOUCH_SLOP_MULTIPLIER;
	private static int TOUCH_SLOP;

	static {
		// Multiplier applied to the standard paging touch slop; larger numbers
		// reduce the sensitivity of the horizontal scroll trigger.
		TOUCH_SLOP_MULTIPLIER = 1.5f;
		TOUCH_SLOP = -1; // to be initialized at first use
	}

	//The current horizontal scroll selected from the user's touch events.
	private SelectedHorizontalScrollItem selectedHorizontalScrollItem = null;

	//Current auto scrolled item.
	private HorizontalAutoScrollItem currentHorizontalAutoScrolledItem = null;

	//The handler.
	private Handler handler = null;
	private RestoreListenersRunnable restoreListenersRunnable = null;


	public HorizontalScrollTouchHandler(ListViewGarleza listViewGarleza) {

		this.handler = new Handler();
		// Listeners captured now are put back after every gesture: a null one is never restored, a
		// non-null one replaces any set on the list later.
		this.restoreListenersRunnable = new RestoreListenersRunnable(
				listViewGarleza,
				listViewGarleza.getOnItemClickListener(),
				listViewGarleza.getOnItemLongClickListener()
		);

	}


	//MEMBERS
	//-----------------------------------------------------------------------------------------------

	/**
	 * Set the current horizontal auto scrolled item.
	 */
	public void setHorizontalAutoScrolledItem(HorizontalAutoScrollItem currentHorizontalAutoScrolledItem) {
		this.currentHorizontalAutoScrolledItem = currentHorizontalAutoScrolledItem;
	}

	/**
	 * The custom touch event handler release.
	 */
	public void release() {

		//Release the auto scrolled item
		this.currentHorizontalAutoScrolledItem = null;

		//Release the selected item, if any
		if (this.selectedHorizontalScrollItem != null)
			this.selectedHorizontalScrollItem.release();

		//Release the handler
		this.handler.removeCallbacks(this.restoreListenersRunnable);
		this.restoreListenersRunnable = null;
		this.handler = null;

	}


	//EVENTS
	//-----------------------------------------------------------------------------------------------

	/**
	 * Custom on touch event implementation
	 */
	@Override
	public boolean onTouchEvent(ListViewGarleza listViewGarleza, MotionEvent event) {

		if (listViewGarleza != null) {

			//Init the touch slop, if need be
			if (TOUCH_SLOP == -1) {
				// Computed once, from the first list's context, and shared by all instances.
				// Example: a paging slop of 32 px gives round(32 * 1.5) = 48 px.
				TOUCH_SLOP = Math.round(
						ViewConfiguration.get(listViewGarleza.getContext()).getScaledPagingTouchSlop() * TOUCH_SLOP_MULTIPLIER);
			}

			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:

					//Retrieve the selected horizontal scroll item, if any
					this.selectedHorizontalScrollItem = this.getSelectedHorizontalScrollItem(listViewGarleza, event);
					if (this.selectedHorizontalScrollItem != null) {

						//Start the horizontal scroll state
						this.selectedHorizontalScrollItem.originScrollX = this.selectedHorizontalScrollItem.getScrollX();

					}

					break;
				case MotionEvent.ACTION_UP:
					this.cancelHorizontalScroll();
					break;
				case MotionEvent.ACTION_CANCEL:
					this.cancelHorizontalScroll();
					break;
				case MotionEvent.ACTION_MOVE:

					if (this.selectedHorizontalScrollItem != null) {

						int xDiff = (int)Math.abs(event.getX() - this.selectedHorizontalScrollItem.x);

						// Once the slop is crossed the flag stays set, so later moves keep
						// scrolling even if the finger returns inside the slop.
						if (xDiff >= TOUCH_SLOP || this.selectedHorizontalScrollItem.isHorizontalScrolling) {

							// Runs only on the first move past the slop: listeners are removed so
							// lifting the finger fires no click, and the matching auto-scroll item
							// is paused so both don't move the same views.
							if (!this.selectedHorizontalScrollItem.isHorizontalScrolling) {

								//Drop all the remaining listeners. We don't
								//want to catch any long on item click listeners or click listeners.
								listViewGarleza.setOnItemClickListener(null);
								listViewGarleza.setOnItemLongClickListener(null);

								if (this.currentHorizontalAutoScrolledItem != null
										&& this.selectedHorizontalScrollItem != null
										&& this.selectedHorizontalScrollItem.index == this.currentHorizontalAutoScrolledItem.getIndex()) {
									this.currentHorizontalAutoScrolledItem.pauseAnimation();
								}

							}

							//Start the horizontal scroll
							this.selectedHorizontalScrollItem.isHorizontalScrolling = true;

							//Update the scroll X value.
							int xOffset = Math.round(event.getX() - this.selectedHorizontalScrollItem.x);
							// The offset is signed and measured from the down point;
							// setScrollXFromOrigin subtracts it, so dragging right 50 px from an
							// origin of 120 gives scroll 70.
							this.selectedHorizontalScrollItem.setScrollXFromOrigin(xOffset);

						}

					}
					break;
				default:
					break;
			}
		}

		// Always true; ListViewGarleza returns this value, so the list reports every event it
		// forwards as consumed.
		return true;

	}

	/**
	 * Returns the clicked item, if any.
	 */
	private SelectedHorizontalScrollItem getSelectedHorizontalScrollItem(ListViewGarleza listViewGarleza, MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		int n = listViewGarleza.getChildCount();
		for (int i = 0; i < n; i++) {

			//Retrieve the list of single lined text views
			View parentView = listViewGarleza.getChildAt(i);
			List<TextView> views = FragmentScreenList.extractAllSingleLinedTextView(parentView);
			// Children with no single-lined text view are skipped; the first child containing the
			// touch wins.
			if (views != null && !views.isEmpty()) {

				Rect rect = new Rect();
				int childLeft = parentView.getLeft();
				int childRight = parentView.getRight();
				int childTop = parentView.getTop();
				int childBottom = parentView.getBottom();
				// Uses the clipped visible rectangle when there is one, else the child's layout
				// bounds; the test is strict, so a touch on an edge pixel misses.
				if (listViewGarleza.getChildVisibleRect(parentView, rect, null)) {

					childLeft = rect.left;
					childRight = rect.right;
					childTop = rect.top;
					childBottom = rect.bottom;

				}

				//Position of the item in the list; the fake rows after the real ones are excluded.
				int index = listViewGarleza.getFirstVisiblePosition() + i;
				// Example: 20 real rows and 30 fake ones give getCount() of 50, and positions 0 to
				// 19 can be selected.
				int realCount = (listViewGarleza.getAdapter() instanceof ListAbstractAdapter) ?
						((ListAbstractAdapter) listViewGarleza.getAdapter()).getRealCount() : listViewGarleza.getCount();

				//Checks if touches views
				if (childLeft < x && childRight > x && childTop < y && childBottom > y && index < realCount) {

					//There is a view at this location
					return new SelectedHorizontalScrollItem(
							this.handler,
							index,
							parentView,
							views,
							x,
							y
					);

				}
			}
		}
		return null;
	}

	/**
	 * Cancels the horizontal scroll action (if any).
	 */
	private void cancelHorizontalScroll() {

		//Restore click listeners
		handler.removeCallbacks(this.restoreListenersRunnable);
		// The restore runs 500 ms after every up or cancel, even a plain tap; removing it first
		// makes the delay count from the latest event.
		handler.postDelayed(this.restoreListenersRunnable, 500);

		if (this.currentHorizontalAutoScrolledItem != null
				&& this.selectedHorizontalScrollItem != null
				&& this.selectedHorizontalScrollItem.index == this.currentHorizontalAutoScrolledItem.getIndex()) {
			this.currentHorizontalAutoScrolledItem.resumeAnimation();
		}

		//Release the selected horizontal scroll item
		if (this.selectedHorizontalScrollItem != null) {
			// Momentum starts from the last move's velocity and keeps running on the handler after
			// this reference is dropped.
			this.selectedHorizontalScrollItem.computeScrollMomentum();
			this.selectedHorizontalScrollItem = null;
		}

	}


	//INNER CLASS
	//-----------------------------------------------------------------------------------------------

	/**
	 * Store all the info on the click item.
	 */
	private static class SelectedHorizontalScrollItem {

		//The touched item (identified from the user's touch events.
		boolean isHorizontalScrolling = false;
		int index = -1;
		View parentView = null;
		List<TextView> views = null;
		float x = -1;
		float y = -1;
		int originScrollX = 0;

		//Variables used for the scroll momentum effect (X axis only)
		//-----------------------------------------------------------------------------------------------
		int xVelocity = 0;

		//Cached max text length.
		float cachedMaxTextLength = -1;

		//The handler.
		Handler handler = null;

		//The runnable used to compute the scroll momentum after sliding the item horizontally.
		ComputeScrollMomentumRunnable scrollMomentumRunnable = null;


		//CTOR

		/**
		 * Handles the horizontal scroll of an item.
		 * @param handler		The handler used to schedule the momentum.
		 * @param index			The item's index
		 * @param parentView	The item's parent view.
		 * @param views			The list of views that must be horizontally scrolled.
		 * @param x				The x position of the mouse/finger when this view was selected
		 * @param y				The y position of the mouse/finger when this view was selected
		 */
		public SelectedHorizontalScrollItem(Handler handler, int index, View parentView, List<TextView> views, float x, float y) {
			this.handler = handler;
			this.index = index;
			this.parentView = parentView;
			this.views = views;
			this.x = x;
			this.y = y;

			//Create the scroll momentum runnable
			this.scrollMomentumRunnable = new ComputeScrollMomentumRunnable();

		}


		//MEMBERS
		//-----------------------------------------------------------------------------------------------

		/**
		 * Return the scrollX position from the first text view. Note: since all the text view must
		 * have the same scrollX X, values, we ignore theother text view scrollX values and it is
		 * safe.
		 */
		public int getScrollX() {

			// Requires a non-empty list, which getSelectedHorizontalScrollItem ensures before
			// building this object.
			return this.views.get(0).getScrollX();

		}

		/**
		 * Scroll the item from the specified x.
		 */
		public void scrollXBy(int xScroll) {

			//Compute the new scroll value.
			int newScrollX = this.getScrollX() + xScroll;

			//Apply the scroll on all the views.
			this.setScrollX(newScrollX);

		}

		/**
		 * Update the scroll amount from the origin using the finger/mouse position X offset.
		 */
		public void setScrollXFromOrigin(int xOffset) {
			// The origin is the scroll at ACTION_DOWN, so a new drag continues from wherever the
			// text was left.
			this.setScrollX(this.originScrollX - xOffset);
		}

		/**
		 * Apply the scroll X on all the view.
		 */
		public void setScrollX(int newScrollX) {

			//Stop the pending momentum computation.
			this.handler.removeCallbacks(this.scrollMomentumRunnable);

			//Computes the scroll velocity.
			int newXVelocity = newScrollX - this.getScrollX();

			// Momentum multiplies by 0.9 and floors, which keeps small negatives unchanged: -9 *
			// 0.9 = -8.1 floors to -9. Nudging by 1 toward zero gives -8, so the decay still
			// reaches 0.
			if (newXVelocity != 0 && newXVelocity == this.xVelocity) {
				//Prevent from having identical scroll velocities which will slow
				//down the momentum velocity decrease.
				newXVelocity += (this.xVelocity < 0) ? 1 : -1;
			}

			this.xVelocity = newXVelocity;

			//Compute the scroll required
			int maxScrollX = this.getMaxScrollX();
			// The velocity comes from the requested value before clamping; hitting either edge
			// zeroes it, so momentum stops at the ends.
			if (newScrollX < 0) {
				newScrollX = 0;
				this.xVelocity = 0;
			}
			else if (newScrollX > maxScrollX) {
				newScrollX = maxScrollX;
				this.xVelocity = 0;
			}

			//Update all the text views
			for (TextView textView : this.views) {
				textView.setScrollX(newScrollX);
			}

		}

		/**
		 * Compute the momentum applied during the horizontal scroll.
		 */
		public void computeScrollMomentum() {

			// Reschedules every 10 ms while the velocity is non-zero; each tick goes through
			// setScrollX, which updates the velocity.
			if (this.xVelocity != 0) {

				//Start the momentum computation calculation.
				this.handler.postDelayed(this.scrollMomentumRunnable, 10);

			} else {

				//Stop the momentum computation, for we reached 0 pixel velocity.
				this.handler.removeCallbacks(this.scrollMomentumRunnable);

			}

		}

		/**
		 * Return the max value of scrollX size that must not be reached.
		 */
		private int getMaxScrollX() {

			//Max text length minus 80% of the parent width.
			return Math.max(0, Math.round(this.getMaxTextLength() - 0.8f * this.parentView.getMeasuredWidth()));

		}

		/**
		 * Returns the longuest text length.
		 */
		private float getMaxTextLength() {

			float maxTextWidth = 0;

			// Valid while above -1; it is never reset here, so the width measured at the first
			// call holds for the whole drag.
			if (this.cachedMaxTextLength > -1) {

				//Use the cached max text length
				maxTextWidth = this.cachedMaxTextLength;

			} else {

				//Recompute the max text length.
				maxTextWidth = -1;

				for (TextView textView : views) {
					CharSequence text = textView.getText();
					float textWidth = textView.getPaint().measureText(text, 0, text.length());
					if (textWidth > maxTextWidth)
						maxTextWidth = textWidth;
				}

				//Cache the value
				this.cachedMaxTextLength = maxTextWidth;

			}

			return maxTextWidth;

		}

		/**
		 * Release the current horizontal scroll item, if any.
		 */
		public void release() {

			//Cancel all the animations.
			this.handler.removeCallbacks(this.scrollMomentumRunnable);

			//Drop the references to the runnable and handler
			this.scrollMomentumRunnable = null;
			this.handler = null;

			this.parentView = null;
			this.views = null;

		}


		//RUNNABLE

		/**
		 * Class used to improve momentum effect after scrolling the list horizontally
		 */
		private class ComputeScrollMomentumRunnable implements Runnable {

			@Override
			public void run() {

				// Example: velocity 20 gives steps of 18, 16, 14, 12, 10, 9, 8 and so on, until a
				// step of 0 sets the velocity to 0.
				float frictionFactor = 0.9f;

				//Applies friction on the current X velocity
				float newVelocity = xVelocity * frictionFactor;

				//Scroll by the reduced velocity
				scrollXBy((int) Math.floor(newVelocity));

				//Compute next momentum (we're not at the end yet).
				computeScrollMomentum();


			}

		}

	}

	private static class RestoreListenersRunnable implements Runnable {

		ListViewGarleza listViewGarleza = null;
		AdapterView.OnItemClickListener originOnItemClickListener = null;
		AdapterView.OnItemLongClickListener originOnItemLongClickListener = null;

		private RestoreListenersRunnable(
				ListViewGarleza listViewGarleza,
				AdapterView.OnItemClickListener originOnItemClickListener,
				AdapterView.OnItemLongClickListener originOnItemLongClickListener) {

			this.listViewGarleza = listViewGarleza;
			this.originOnItemClickListener = originOnItemClickListener;
			this.originOnItemLongClickListener = originOnItemLongClickListener;

		}

		@Override
		public void run() {
			if (originOnItemClickListener != null)
				listViewGarleza.setOnItemClickListener(originOnItemClickListener);
			if (originOnItemLongClickListener != null)
				listViewGarleza.setOnItemLongClickListener(originOnItemLongClickListener);
		}

	}

}

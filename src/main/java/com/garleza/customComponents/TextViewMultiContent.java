/*
 * A TextView that handles its own touches and reacts to its parent's scroll view. Without a parent
 * scroll view, setText adds URL spans. A touch down records the time and scroll position and stops
 * autoscroll. A touch up within 800 ms is forwarded to the parent as a click. Scrolling more than
 * 80 px away from the touch-down position tells the parent to show or hide the keyboard, once per
 * change of direction.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garleza.customComponents.spans.UtilSpan;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;

/**
 * TextView with clickable behavior for multi content
 */
public class TextViewMultiContent extends TextView implements View.OnTouchListener, ScrollViewGarleza.ScrollViewListener {

    private static final String TAG = TextViewMultiContent.class.getSimpleName();

    private FragmentScreenScrollTextView parent = null;
    private long lastDownTime = 0;
    /**
     * This is the parent scroll view's scroll Y at the last touch down, not a finger coordinate,
     * so onScrollChanged can measure scroll distance from it.
     */
    private float downYPosition = 0;
    private boolean isAutoscrolling = false;
    /**
     * Null means no show or hide has been sent since the last touch down.
     */
    private Boolean lastNotifiedShowOrHideState = null;

    public TextViewMultiContent(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public void setParent(FragmentScreenScrollTextView parent) {
        this.parent = parent;
        if (parent != null && parent.getScrollViewGarleza() != null)
            parent.getScrollViewGarleza().setScrollViewListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType bt) {

        if (text == null)
            text = "";

        // URL spans are added only when there is no parent scroll view.
        if (parent == null || parent.getScrollViewGarleza() == null) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            UtilSpan.addSpans(sb);
            super.setText(sb, bt);
        } else {
            super.setText(text, bt);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean eventConsumed = true;
        // The superclass runs first, so link spans still get every event before the click logic
        // below.
        super.onTouchEvent(event);

        // Without a parent and its scroll view, the event is left unconsumed.
        if (getLinksClickable() && parent != null && parent.getScrollViewGarleza() != null) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastDownTime = System.currentTimeMillis();
                    this.downYPosition = parent.getScrollViewGarleza().getScrollY();
                    this.isAutoscrolling = parent.getScrollViewGarleza().isAutoScrolling();

                    parent.endAutoScroll();

                    break;
                case MotionEvent.ACTION_UP:
                    // A click is judged by elapsed time alone: an up 800 ms or less after the down
                    // counts, even if the finger scrolled.
                    boolean clicked = System.currentTimeMillis() - this.lastDownTime <= 800;

                    if (clicked) {
                        parent.onClick(null, event.getPointerCount()); // simule onClick(null)
                        if (isAutoscrolling)
                            parent.endAutoScroll();
                    }

                    break;
            }

            // Clearing the last state at touch down lets the next gesture past the threshold notify
            // again, even in the same direction.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                lastNotifiedShowOrHideState = null;
        } else {
            eventConsumed = false;
        }

        return eventConsumed;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        final int THRESHOLD = 80;

        if(getLinksClickable() && parent != null) {

            float diff = t - this.downYPosition;
            if(Math.abs(diff) > THRESHOLD) {
                // A negative difference means the view scrolled up and the keyboard is shown. For
                // example, with a down at 500 and t = 400, diff is -100, its size is over 80, and
                // show is true.
                boolean show = (t - this.downYPosition < 0) ;

                if(lastNotifiedShowOrHideState == null || show != lastNotifiedShowOrHideState) {
                    lastNotifiedShowOrHideState = show;
                    parent.onScrollToShowOrHideKeyboard(null, show);
                }
            }
        }

    }
}

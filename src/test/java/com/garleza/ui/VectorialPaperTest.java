/*
 * Checks that a VectorialPaper set as touch listener on the BufferedImageView it draws into moves
 * a path point with a finger drag, with positions held as fractions of the view's size.
 */
package com.garleza.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.garleza.ui.animation.AnimatorWarper;
import com.garleza.ui.animation.vectorial.MoveTo;
import com.garleza.ui.animation.vectorial.Path;
import com.garleza.ui.animation.vectorial.VectorialPaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VectorialPaperTest {

    /**
     * Builds a MotionEvent at the current uptime, dispatches it to the view, and recycles it.
     */
    private static void touch(BufferedImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Listening to the view it draws into, the paper lets a finger drag a path's point. */
    @Test
    public void aPointFollowsTheFinger() {
        AnimatorWarper warper = new AnimatorWarper(RuntimeEnvironment.getApplication());
        BufferedImageView view = warper.getBufferedImageView();
        view.setImageViewDimension(200, 200);
        VectorialPaper paper = warper.getVectorialPaper();
        MoveTo start = new MoveTo(0.5, 0.5);
        Path path = paper.createPath().first;
        path.addPathElement(start);
        view.setOnTouchListener(paper);

        // On a 200 by 200 view the point at (0.5, 0.5) sits at pixel (100, 100), where the finger
        // goes down; the move to (150, 50) gives 150 / 200 = 0.75 and 50 / 200 = 0.25.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 50);
        touch(view, MotionEvent.ACTION_UP, 150, 50);

        assertEquals(0.75, start.position().x, 1e-9);
        assertEquals(0.25, start.position().y, 1e-9);
    }
}

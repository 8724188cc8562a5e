/*
 * Opens the image viewer in the shell and checks that the container's multi-finger gestures are
 * off. It then feeds a synthetic two-finger pinch straight to the TouchImageView and checks that
 * its zoom grew. Pausing the activity afterwards must switch the 2-finger gesture back on.
 */
package com.garleza.display.screen.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.garleza.R;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.customComponents.TouchImageView;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image viewer: a zoomable image; the shell's 2- and 3-finger gestures are off while it shows. */
@RunWith(RobolectricTestRunner.class)
public class ImageExpoTest {

    /**
     * Builds a MotionEvent with one finger pointer per x,y pair, with ids from 0. For example,
     * four floats give two pointers at (xy[0], xy[1]) and (xy[2], xy[3]). The other obtain
     * arguments set meta state, button state, device, edge flags, source and flags to 0, and both
     * precisions to 1.
     */
    private static MotionEvent touch(long down, long at, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsTheImage() {
        ShellActivity activity = Shell.start(new FragmentImageExpo());
        RelativeLayoutGarlezaMain container = activity.findViewById(R.id.viewContainer);
        assertFalse(container.isGarlezaGesture2FingersEnabled());
        assertFalse(container.isGarlezaGesture3FingersEnabled());
        TouchImageView image = activity.findViewById(R.id.fragment_expo_image_imageview);
        // A 100x100 bitmap gives the view an image to scale.
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        long t = 1000;
        image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is packed into the action's pointer-index bits to say that the second
        // finger went down.
        image.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 140));
        // Each step moves the two fingers 8 px further apart on both axes, every 20 ms. After step
        // 10 they sit at (20,20) and (220,220), so their distance grows from about 56.6 px to
        // 282.8 px, a factor of 5.
        for (int i = 1; i <= 10; i++) {
            image.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 100 - 8 * i, 100 - 8 * i, 140 + 8 * i, 140 + 8 * i));
        }
        image.dispatchTouchEvent(touch(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 20, 220, 220));
        image.dispatchTouchEvent(touch(t, t + 310, MotionEvent.ACTION_UP, 20, 20));
        // The check asks only for more than 1.2, not for the full factor of 5 the fingers spread
        // by.
        assertTrue("zoom " + image.getCurrentZoom(), image.getCurrentZoom() > 1.2f);
        Shell.controller.pause();
        assertTrue(container.isGarlezaGesture2FingersEnabled());
    }
}

/*
 * Creates the floating button service and the event-capture service, then feeds the capture
 * service accessibility events and start commands by hand. It checks the button's moving state and
 * the activities started in response. The edit-field question is carried by message id 1: a click
 * in an editable field asks it, and the answer comes back through onStartCommand.
 */
package com.garleza.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garleza.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {

    /**
     * Sets only the event type and package name, which are the two values these checks vary.
     */
    private static AccessibilityEvent event(int type, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        return event;
    }

    /**
     * Takes the next activity start the application recorded, or null when none is left, so each
     * call sees a new start.
     */
    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The floating button shows over other apps and hides over this app's windows; a tap in an edit field offers the app's keyboard. */
    @Test
    public void buttonFollowsTheWindowAndAnEditFieldOffersTheKeyboard() {
        ServiceMovingStuff button = Host.bindable(ServiceMovingStuff.class);
        ServiceCaptureEvents capture = Robolectric.buildService(ServiceCaptureEvents.class).create().get();
        Host.settle();
        assertTrue(button.isStuffMoving());

        // A window from this app's own package must hide the button, and a window from another app
        // must show it again.
        capture.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.garleza.main"));
        Host.settle();
        assertFalse(button.isStuffMoving());
        capture.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "org.example.notes"));
        Host.settle();
        assertTrue(button.isStuffMoving());

        // An editable EditText node as the click source marks the click as landing in an edit
        // field.
        AccessibilityNodeInfo field = AccessibilityNodeInfo.obtain();
        field.setClassName("android.widget.EditText");
        field.setEditable(true);
        AccessibilityEvent click = event(AccessibilityEvent.TYPE_VIEW_CLICKED, "org.example.notes");
        shadowOf(click).setSourceNode(field);
        capture.onAccessibilityEvent(click);
        Intent question = nextActivity();
        assertEquals(ExtraZoomYesNoActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(1, question.getIntExtra("com.garleza.extra.ExtraZoomMessageID", 0));

        // A YES answer to message 1 must open the keyboard setup wizard.
        capture.onStartCommand(new Intent().putExtra("com.garleza.extra.ExtraZoomMessageID", 1)
                .putExtra("com.garleza.extra.ExtraZoomAnswer", true), 0, 1);
        assertEquals("com.garleza.ime.ImeWizardSetupActivity", nextActivity().getComponent().getClassName());

        // NO: never asked again.
        capture.onStartCommand(new Intent().putExtra("com.garleza.extra.ExtraZoomMessageID", 1)
                .putExtra("com.garleza.extra.ExtraZoomAnswer", false), 0, 2);
        capture.onAccessibilityEvent(click);
        // null means the repeated click started no activity.
        assertEquals(null, nextActivity());
    }
}

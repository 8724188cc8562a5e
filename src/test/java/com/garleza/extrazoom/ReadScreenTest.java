/*
 * Tests the path from a window's accessibility node tree to the on-screen text list and back.
 * SharedInformation.sendText stores a tree built from Robolectric-shadowed nodes, ShowTextActivity
 * shows it through an ElementFragment, and a row click followed by obtainClicked hands back the
 * node behind that row. Both tests keep the same order: store the tree, start the activity, settle
 * the host, read the rows, click, then ask for the clicked node. The second test wraps the root so
 * that its first child slot yields null.
 */
package com.garleza.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.extrazoom.fragments.ElementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadScreenTest {

    /**
     * Builds a visible node with fixed bounds of 100 by 50 at the origin, so each node has
     * on-screen bounds and is marked visible. When a parent is given, its shadow adds the node as
     * a child, so children follow creation order.
     */
    private static AccessibilityNodeInfo node(String className, String text, AccessibilityNodeInfo parent) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setVisibleToUser(true);
        node.setBoundsInScreen(new Rect(0, 0, 100, 50));
        if (parent != null) {
            shadowOf(parent).addChild(node);
        }
        return node;
    }

    /** A window's node tree is written for the text list, which shows its text and button; the row picked is handed back to the service's node. */
    @Test
    public void readsTheWindowIntoTheListAndHandsBackTheChosenNode() {
        Context context = RuntimeEnvironment.getApplication();
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null);
        node("android.widget.TextView", "Hello there", root);
        AccessibilityNodeInfo button = node("android.widget.Button", "Send", root);
        button.setClickable(true);
        // The tree is stored before the activity starts, so the activity finds it when it opens. A
        // second SharedInformation is built for obtainClicked and still sees the click, so the two
        // calls share state beyond one instance.
        new SharedInformation(context).sendText(context, root);

        ShowTextActivity activity = Shell.start(ShowTextActivity.class, new android.content.Intent());
        Host.settle();
        ElementFragment list = (ElementFragment) Shell.screen(activity);
        StringBuilder shown = new StringBuilder();
        int sendRow = -1;
        // Every row's text is joined with '|' so that a failed assertion prints the whole list.
        // sendRow keeps the last row whose text contains "Send".
        for (int i = 0; i < list.getRealCount(); i++) {
            String text = list.getDisplayTextAtPosition(i);
            shown.append(text).append('|');
            if (text.contains("Send")) {
                sendRow = i;
            }
        }
        assertTrue(shown.toString(), shown.toString().contains("Hello there"));
        assertTrue(shown.toString(), sendRow >= 0);

        // The view arguments are null and both position and id are sendRow, so the fragment has to
        // act on the position alone.
        list.onItemClick(null, null, sendRow, sendRow);
        Pair<AccessibilityNodeInfo, NodeInformation> clicked = new SharedInformation(context).obtainClicked(root);
        assertNotNull(clicked);
        assertEquals("Send", String.valueOf(clicked.first.getText()));
    }

    /** A child that left the window between count and fetch (getChild gives null) is skipped; the rest is still read and clickable. */
    @Test
    public void readsTheWindowWhenAChildHasLeftIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The root reports one child more than it holds and returns null at index 0, shifting the
        // real children up by one. With two real children the count is 3: getChild(0) is null,
        // getChild(1) is the text view and getChild(2) is the button.
        AccessibilityNodeInfo root = new AccessibilityNodeInfo() {
            @Override
            public int getChildCount() {
                return super.getChildCount() + 1;
            }

            @Override
            public AccessibilityNodeInfo getChild(int index) {
                return index == 0 ? null : super.getChild(index - 1);
            }
        };
        root.setClassName("android.widget.FrameLayout");
        root.setVisibleToUser(true);
        root.setBoundsInScreen(new Rect(0, 0, 100, 50));
        node("android.widget.TextView", "Hello there", root);
        // These children are added through the shadow, so the overridden getChild reaches them
        // through super.getChild(index - 1).
        node("android.widget.Button", "Send", root).setClickable(true);
        new SharedInformation(context).sendText(context, root);

        ShowTextActivity activity = Shell.start(ShowTextActivity.class, new android.content.Intent());
        Host.settle();
        ElementFragment list = (ElementFragment) Shell.screen(activity);
        int sendRow = -1;
        for (int i = 0; i < list.getRealCount(); i++) {
            if (list.getDisplayTextAtPosition(i).contains("Send")) {
                sendRow = i;
            }
        }
        assertTrue(sendRow >= 0);
        // The button must still be found and clicked even though the null slot came before it.
        list.onItemClick(null, null, sendRow, sendRow);
        Pair<AccessibilityNodeInfo, NodeInformation> clicked = new SharedInformation(context).obtainClicked(root);
        assertEquals("Send", String.valueOf(clicked.first.getText()));
    }
}

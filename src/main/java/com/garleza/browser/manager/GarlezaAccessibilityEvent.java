/*
 * Callback for an accessibility event, given its node, event type and string parameters.
 */
package com.garleza.browser.manager;

import android.view.accessibility.AccessibilityNodeInfo;

public interface GarlezaAccessibilityEvent {

	void accessibilityEventHappen(AccessibilityNodeInfo accessibilityNodeInfo, int eventType, String[] parameters);

}

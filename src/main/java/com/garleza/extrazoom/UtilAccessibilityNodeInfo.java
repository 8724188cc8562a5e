/*
 * Classifies accessibility nodes by role, and every public test returns false for a null node. The
 * type tests resolve the node's class name through UtilReflection and compare it with widget
 * classes. The editable and clickable tests also accept the node's own flags or action bits.
 */
package com.garleza.extrazoom;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

public class UtilAccessibilityNodeInfo {
	public static boolean supportsAnyAction(AccessibilityNodeInfo node, int actions) {
		// True if any bit of the mask is supported; for example, ACTION_CLICK|ACTION_LONG_CLICK
		// passes when only click is present.
		return node != null && (node.getActions() & (actions)) != 0;
	}
	public static boolean isImageView(Context context, AccessibilityNodeInfo node) {
		return node == null ? false : UtilReflection.matchAtLeastOneOf(context, node, 
				ImageView.class, ImageButton.class);
	}
	public static boolean isList(Context context, AccessibilityNodeInfo node) {
		return node == null ? false : UtilReflection.matchAtLeastOneOf(context, node, ListView.class);
	}
	public static boolean isEditable(Context context, AccessibilityNodeInfo node) {
		return node == null ? false : 
			(isEditable(node) || UtilReflection.matchAtLeastOneOf(context, node, Editable.class, EditText.class));
	}
	private static boolean isEditable(AccessibilityNodeInfo node) {
		// AccessibilityNodeInfo.isEditable exists from API 19, so on older versions only the class
		// check decides.
		return Build.VERSION.SDK_INT >= 19 ? node.isEditable() : false;
	}
	public static boolean isClickable(AccessibilityNodeInfo node) {
		return node == null ? false : node.isClickable() || supportsAnyAction(node, AccessibilityNodeInfo.ACTION_CLICK);
	}
}

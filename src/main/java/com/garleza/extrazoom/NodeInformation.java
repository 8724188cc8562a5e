/*
 * Captures an accessibility node tree as plain objects that can be written to a ByteArray and
 * rebuilt from one. Building walks the live tree depth-first and records, for each node, its text,
 * screen bounds, flags from UtilAccessibilityNodeInfo, its branch under the nearest list ancestor
 * and the child-index path from the root. One variant blanks the text of nodes outside a given
 * rectangle. serialize and the ByteArray constructor share one field order, and the stored path
 * lets obtainNodeFromRoot find the matching live node again.
 */
package com.garleza.extrazoom;

import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garleza.utilities.ByteArray;
import com.garleza.utilities.list.ArrayInt;

import java.util.ArrayList;
import java.util.List;

public class NodeInformation {
	
	private List<NodeInformation> children = new ArrayList<NodeInformation>();
	private boolean clickable;
	private boolean editable;
	private boolean isList;
	private boolean isImage;
	/**
	 * Index of the branch under the nearest list ancestor that this node lies in, or -1 when no
	 * ancestor is a list; a list node itself keeps the value passed down from its parent.
	 */
	private int insideListIndex;
	private String text;
	private Rect area;
	/**
	 * Child indexes from the root down to this node; the root's path is empty.
	 */
	private int[] pathFromRoot;
	
	public static NodeInformation createCompleteHierachy(Context context, AccessibilityNodeInfo root) {
		ArrayInt path = new ArrayInt();
		return NodeInformation.createHierachy(context, path, root, -1, false);
	}
	public static NodeInformation createCompleteHierachy(Context context, AccessibilityNodeInfo root, int x, int y, int width, int height) {
		ArrayInt path = new ArrayInt();
		return NodeInformation.createHierachy(context, path, root, x ,y, width, height, -1, false);
	}
	
	/**
	 * clickable is inherited, so once any ancestor is clickable every descendant is marked
	 * clickable. Text falls back to the content description when empty, then to "", and is
	 * trimmed.
	 */
	private static NodeInformation createHierachy(Context context, ArrayInt path, AccessibilityNodeInfo node, int insideListIndex, boolean isClickableUpward) {
		CharSequence charSequence = node.getText();
		if (charSequence == null || charSequence.length() == 0) {
			charSequence = node.getContentDescription();
		}
		if (charSequence == null) {
			charSequence = "";
		}
		boolean isClickable = isClickableUpward | node.isClickable();
		
		boolean isNodeList = UtilAccessibilityNodeInfo.isList(context, node);
		Rect area = new Rect();
		node.getBoundsInScreen(area);
		NodeInformation nodeInformation = new NodeInformation(
				isClickable, 
				UtilAccessibilityNodeInfo.isEditable(context, node), 
				isNodeList, 
				UtilAccessibilityNodeInfo.isImageView(context, node), 
				insideListIndex, 
				charSequence.toString().trim(),
				area,
				path.toArray());
		
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (isNodeList) {
				insideListIndex = i;
			}
			AccessibilityNodeInfo child = node.getChild(i);
			if (child == null) {
				continue;
			}
			// path is one shared mutable stack: each index is pushed before recursing and popped
			// after, so toArray snapshots the current route. E.g. the third child of the root's
			// first child gets [0, 2]. Null children are skipped but keep their index, so paths
			// still match getChild positions.
			path.add(i);
			nodeInformation.addChild(createHierachy(context, path, child, insideListIndex, isClickable));
			path.remove(path.getSize() - 1);
		}

		return nodeInformation;
	}
	/**
	 * Same walk, but a node whose screen bounds do not intersect the rectangle (x, y, x + width, y
	 * + height) keeps its place in the tree with empty text. Children are still visited, so a node
	 * inside the rectangle keeps its text even when its parent lies outside.
	 */
	private static NodeInformation createHierachy(Context context, ArrayInt path, AccessibilityNodeInfo node, int x, int y, int width, int height, int insideListIndex, boolean isClickableUpward) {
		CharSequence charSequence = node.getText();
		if (charSequence == null || charSequence.length() == 0) {
			charSequence = node.getContentDescription();
		}
		if (charSequence == null) {
			charSequence = "";
		}
		boolean isClickable = isClickableUpward | node.isClickable();
		Rect rect = new Rect();
		node.getBoundsInScreen(rect);
		if (!rect.intersects(x, y, x + width, y + height)) {
			charSequence = "";
		}

		boolean isNodeList = UtilAccessibilityNodeInfo.isList(context, node);
		Rect area = new Rect();
		node.getBoundsInScreen(area);
		NodeInformation nodeInformation = new NodeInformation(
				isClickable, 
				UtilAccessibilityNodeInfo.isEditable(context, node), 
				isNodeList, 
				UtilAccessibilityNodeInfo.isImageView(context, node), 
				insideListIndex, 
				charSequence.toString().trim(),
				area,
				path.toArray());
		
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (isNodeList) {
				insideListIndex = i;
			}
			AccessibilityNodeInfo child = node.getChild(i);
			if (child == null) {
				continue;
			}
			path.add(i);
			nodeInformation.addChild(createHierachy(context, path, child, x, y, width, height, insideListIndex, isClickable));
			path.remove(path.getSize() - 1);
		}

		return nodeInformation;
	}
	
	private static void writeRect(ByteArray byteArray, Rect rect) {
		byteArray.writeInteger(rect.left);
		byteArray.writeInteger(rect.top);
		byteArray.writeInteger(rect.right);
		byteArray.writeInteger(rect.bottom);
	}
	private static Rect readRect(ByteArray byteArray) {
		Rect rect = new Rect();
		rect.left = byteArray.readInteger();
		rect.top = byteArray.readInteger();
		rect.right = byteArray.readInteger();
		rect.bottom = byteArray.readInteger();
		return rect;
	}
	
	public static NodeInformation parse(ByteArray byteArray) {
		return new NodeInformation(byteArray);
	}
	/**
	 * Reads fields in exactly the order serialize writes them, then recurses once per stored child
	 * count, so both sides must change together.
	 */
	NodeInformation(ByteArray byteArray) {
		this.clickable = byteArray.readBoolean();
		this.editable = byteArray.readBoolean();
		this.isList = byteArray.readBoolean();
		this.isImage = byteArray.readBoolean();
		this.insideListIndex = byteArray.readInteger();
		this.text = byteArray.readString();
		this.area = readRect(byteArray);
		this.pathFromRoot = byteArray.readIntegerArray();
		int numberOfChild = byteArray.readInteger();
		for (int i = 0; i < numberOfChild; i++) {
			this.children.add(new NodeInformation(byteArray));
		}
	}
	
	NodeInformation(boolean clickable, boolean editable, boolean isList, boolean isImage, int insideListIndex, String text, Rect area, int[] pathFromRoot) {
		this.clickable = clickable;
		this.editable = editable;
		this.isList = isList;
		this.isImage = isImage;
		this.insideListIndex = insideListIndex;
		this.text = text;
		this.area = area;
		this.pathFromRoot = pathFromRoot;
	}

	public ByteArray serialize() {
		ByteArray byteArray = new ByteArray();
		serialize(byteArray);
		return byteArray;
	}
	/**
	 * Writes in pre-order: this node's fields, then its child count, then each child's full
	 * record.
	 */
	private void serialize(ByteArray byteArray) {
		byteArray.writeBoolean(this.clickable);
		byteArray.writeBoolean(this.editable);
		byteArray.writeBoolean(this.isList);
		byteArray.writeBoolean(this.isImage);
		byteArray.writeInteger(this.insideListIndex);
		byteArray.writeString(this.text);
		writeRect(byteArray, this.area);
		byteArray.writeIntegerArray(this.pathFromRoot);
		byteArray.writeInteger(this.children.size());
		for (int i = 0, length = this.children.size(); i < length; i++) {
			NodeInformation nodeInformation = this.children.get(i);
			nodeInformation.serialize(byteArray);
		}
	}

	void addChild(NodeInformation nodeInformation) {
		this.children.add(nodeInformation);
	}
	public Rect getArea() {
		return this.area;
	}
	public int numberOfChild() {
		return this.children.size();
	}
	public NodeInformation getChild(int index) {
		return this.children.get(index);
	}
	public boolean isClickable() {
		return this.clickable;
	}
	public boolean isEditable() {
		return this.editable;
	}
	public boolean isList() {
		return this.isList;
	}
	public boolean isImage() {
		return this.isImage;
	}
	public int getInsideListIndex() {
		return this.insideListIndex;
	}
	public String getText() {
		return this.text;
	}

	/**
	 * Follows the stored child indexes from root. It returns null when an index is past the
	 * current child count or a child is gone, as when the tree changed since the snapshot. An empty
	 * path returns root itself.
	 */
	public AccessibilityNodeInfo obtainNodeFromRoot(AccessibilityNodeInfo root) {
		AccessibilityNodeInfo finalNode = root;
		for (int i = 0, numberOfIndexInPath = pathFromRoot.length; i < numberOfIndexInPath; i++) {
			int indexInPath = pathFromRoot[i];
			if (finalNode == null || indexInPath >= finalNode.getChildCount()) {
				return null;
			}
			finalNode = finalNode.getChild(indexInPath);
		}
		return finalNode;
	}
}

/*
 * Passes data between parts of the app through files in the private files directory and a fixed
 * screenshot path, and keeps boolean preferences. Text hierarchies and clicked nodes are stored as
 * serialized NodeInformation in two files. Each send clears the other file, so at most one of them
 * holds data, and readers treat a missing or empty file as no data. Moving-stuff settings are
 * written as fields in a fixed order that readMovingStuff must match. The decoded screenshot is
 * cached per instance and loaded lazily on draw.
 */
package com.garleza.extrazoom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garleza.SkeletonActivity;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.model.MovingStuffType;
import com.garleza.screenshot.ScreenShotCallback;
import com.garleza.utilities.ByteArray;
import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SharedInformation {
	private File textToShow;
	private File clickedView;
	private File movingStuff;
	private File screenShot;
	private Bitmap imageScreenShot;
	private Context context;
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	public SharedInformation(Context context) {
		this.context = context;
		textToShow = new File(context.getFilesDir(), "TEXT");
		clickedView = new File(context.getFilesDir(), "CLICKED");
		movingStuff = new File(context.getFilesDir(), "MOVING_STUFF");
		screenShot = new File("/sdcard/SCREEN.jpg");

		sharedPreferences = context.getSharedPreferences("com.garleza.extraZoom.pref", 
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	/**
	 * Creates the file and then overwrites it with the whole buffer. Failures are only logged, so
	 * callers get no signal that the write failed. Flush and close each have their own try, so a
	 * failing flush still lets the stream close.
	 */
	private void write(File file, ByteArray data) {
		OutputStream output = null;
		try {
			if (!UtilityBox.createFile(file)) 
				throw new IOException("Can't create file : " + file.getAbsolutePath());
			output = new FileOutputStream(file);
			output.write(data.toArray());
		} catch (Exception e) {
			Debug.printException(e, "Failed to write in ", file.getAbsolutePath());
		} finally {
			if (output != null) {
				try { output.flush(); } catch (Exception e) { }
				try { output.close(); } catch (Exception e) { }
			}
		}
	}
	
	/**
	 * Returns null when the file is missing or a read fails. Otherwise it copies the file in
	 * 4096-byte chunks until read returns -1. An existing empty file gives an empty ByteArray, not
	 * null.
	 */
	private ByteArray read(File file) {
		if (!file.exists()) return null;
		InputStream input = null;
		byte[] buffer = new byte[4096];
		try {
			input = new FileInputStream(file);
			int count = input.read(buffer);
			ByteArray result = new ByteArray();
			while (count >= 0) {
				result.write(buffer, 0, count);
				count = input.read(buffer);
			}
			return result;
		} catch (Exception e) {
			Debug.printException(e, "Failed to read from ", file.getAbsolutePath());
		} finally {
			if (input != null) {
				try { input.close(); } catch (Exception e) { }
			}
		}
		return null;
	}
	
	
	
	
	
	
	public void clearInformation() {
		write(textToShow, new ByteArray());		
		write(clickedView, new ByteArray());
	}
	public void sendText(Context context, AccessibilityNodeInfo root) {
		NodeInformation node = NodeInformation.createCompleteHierachy(context, root);
		write(textToShow, node.serialize());
		write(clickedView, new ByteArray());		
	}
	/**
	 * Same as the overload above, except that it passes the region bounds on to the hierarchy
	 * builder.
	 */
	public void sendText(Context context, AccessibilityNodeInfo root, int x, int y, int width, int height) {
		NodeInformation node = NodeInformation.createCompleteHierachy(context, root, x, y, width, height);
		write(textToShow, node.serialize());
		write(clickedView, new ByteArray());		
	}
	public void sendClick(NodeInformation nodeInformation) {
		write(textToShow, new ByteArray());
		write(clickedView, nodeInformation.serialize());
	}
		
	
	public NodeInformation getText() {
		return obtainNodeInformation(read(textToShow));
	}
	/**
	 * Returns null for missing data and for zero-length data, so a file emptied by
	 * clearInformation or a send reads as absent.
	 */
	private NodeInformation obtainNodeInformation(ByteArray data) {
		if (data == null || data.getSize() == 0) return null;
		return NodeInformation.parse(data);		
	}
	
	
	
	
	/**
	 * The field order is type, size, main color, border color, x, then y, and readMovingStuff
	 * reads the fields back in exactly this order.
	 */
	public void storeMovingStuff(MovingStuff movingStuff) {
		ByteArray data = new ByteArray();
		data.writeEnum(movingStuff.getMovingStuffType());
		data.writeInteger(movingStuff.getSize());		
		data.writeInteger(movingStuff.getMainColor());		
		data.writeInteger(movingStuff.getBorderColor());		
		data.writeInteger(movingStuff.getX());		
		data.writeInteger(movingStuff.getY());		
		write(this.movingStuff, data);
	}
	/**
	 * With no file, this returns a fresh MovingStuff with its defaults. If parsing throws partway
	 * through, the fields read before the failure stay set and the rest keep their defaults.
	 */
	public MovingStuff readMovingStuff() {
		ByteArray data = read(movingStuff);
		MovingStuff result = new MovingStuff(context);
		if (data != null) {
			try {
				result.setMovingStuffType(data.readEnum(MovingStuffType.class));
				result.setSize(data.readInteger());
				result.setMainColor(data.readInteger());
				result.setBorderColor(data.readInteger());
				result.setX(data.readInteger());
				result.setY(data.readInteger());
			} catch (Exception e) {
				Debug.println("Failed to read information for moving stuff");
			}
		}
		return result;
	}
	
	
	
	
	
	
	/**
	 * Returns null when root is null or no clicked node is stored. Otherwise it pairs the stored
	 * description with the node it resolves to under the given root.
	 */
	public Pair<AccessibilityNodeInfo, NodeInformation> obtainClicked(AccessibilityNodeInfo root) {
		if (root == null) return null;
		ByteArray data = read(clickedView);

		NodeInformation nodeInformation = obtainNodeInformation(data);
		return nodeInformation == null ? null : 
			new Pair<AccessibilityNodeInfo, NodeInformation>(nodeInformation.obtainNodeFromRoot(root), nodeInformation);
	}
	
	
	/**
	 * Only recycles and drops the cached bitmap, so the next drawScreenshot decodes the file
	 * again.
	 */
	public void screenShot(SkeletonActivity skeletonActivity, ScreenShotCallback callback) {
		if (imageScreenShot != null) imageScreenShot.recycle();
		imageScreenShot = null;
	}
	public void screenShotTaken() {
		if (imageScreenShot != null) imageScreenShot.recycle();
		Debug.println("SCREEN_SHOT : TAKEN");
		// decodeFile returns null for an undecodable file, which leaves the cache empty so
		// drawScreenshot reports false.
		imageScreenShot = BitmapFactory.decodeFile(screenShot.getAbsolutePath());
	}
	/**
	 * Loads the bitmap lazily when the file exists. It returns false with nothing drawn when no
	 * bitmap is available, so callers can paint a fallback. The from rectangle is in bitmap pixels
	 * and is scaled into to.
	 */
	public boolean drawScreenshot(Canvas canvas, Paint paint, Rect from, Rect to) {
		if (imageScreenShot == null) {
			if (screenShot.exists()) screenShotTaken();
			if (imageScreenShot == null) return false;
		}
		canvas.drawBitmap(imageScreenShot, from, to, paint);
		return true;
	}
	
	
	
	
	public boolean isFirstStart() {
		// The moving-stuff file is created by the first storeMovingStuff, so this turns false
		// after settings are saved once.
		return !movingStuff.exists();
	}
	public boolean getPreference(final String key, final boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}
	public void setPreference(final String key, final boolean value) {
		editor.putBoolean(key, value);
		// commit writes the change synchronously before returning.
		editor.commit();			
	}
}

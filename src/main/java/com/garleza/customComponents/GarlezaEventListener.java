/*
 * Lets a view hand out its gesture detector, so a parent layout can feed touches to it.
 */
package com.garleza.customComponents;

import com.garleza.gestures.GarlezaGesturesDetector;

public interface GarlezaEventListener {
	public GarlezaGesturesDetector getGarlezaGesturesDetector();
}

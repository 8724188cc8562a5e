/*
 * Contract for enabling or disabling two-finger and three-finger gestures.
 */
package com.garleza.customComponents;

public interface LayoutGarlezaMain {
	
	public abstract void setGarlezaGesture2FingersEnabled(boolean enabled);

	public abstract void setGarlezaGesture3FingersEnabled(boolean enabled);

}

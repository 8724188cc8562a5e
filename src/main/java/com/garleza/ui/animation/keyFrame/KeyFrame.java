/*
 * Holds a key's frame, its non-null value and its non-null interpolator. Keys are compared,
 * equated and hashed by frame only.
 */
package com.garleza.ui.animation.keyFrame;

/**
 * Contain information about how to animate a {@link AnimationKeyFrame} object
 * 
 * @param <VALUE>
 * 		Object define all the animate characteristic, NOT the object animate
 */
class KeyFrame<VALUE> implements Comparable<KeyFrame<VALUE>>
{
	final int frame;
	final VALUE value;
	final Interpolator interpolator;

	KeyFrame(int frame, VALUE value, Interpolator interpolator)
	{
		super();
		if(value == null)
			throw new NullPointerException("value MUSN'T be null !");
		if(interpolator == null)
			throw new NullPointerException("interpolator MUSN'T be null !");
		
		// Negative frames are clamped, e.g. -5 becomes 0, so frames are never below zero.
		this.frame = Math.max(0, frame);
		this.value = value;
		this.interpolator = interpolator;
	}
	@Override
	public boolean equals(Object o)
	{
		boolean equals = true;
		
		if(o != this)
		{
			if(o==null)
				equals = false;
			else if(!this.getClass().equals(o.getClass()))
				equals = false;
			else
			{
				@SuppressWarnings("rawtypes")
				KeyFrame otherKeyFrame = (KeyFrame)o;
				
				// Value and interpolator are ignored, so two keys at the same frame are equal;
				// hashCode returns the frame to match.
				equals = this.frame==otherKeyFrame.frame;
			}
		}
		
		return equals;
	}
	@Override
	public int hashCode()
	{
		return this.frame;
	}
	@Override
	public int compareTo(KeyFrame<VALUE> other)
	{
		// Both frames are non-negative ints, so the difference cannot overflow.
		return this.frame - other.frame;
	}
}

/*
 * Animates one object by keyframes, with subclasses supplying how to blend two values, a default
 * start value and how to draw a value. defineFrame stores keys in a SortedArray, and animate
 * relies on element 0 and the last element holding the smallest and largest frames. Each animate
 * call locates the keys around the current frame, blends their values through the later key's
 * interpolator and draws the result. It returns false when there are no keys or the last key is
 * reached. Both methods lock the key list, so keys may be defined while the loop thread draws.
 */
package com.garleza.ui.animation.keyFrame;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garleza.ui.animation.Animation;
import com.garleza.utilities.list.SortedArray;

/**
 * Permit to animate an object with keyframe logic
 *
 * @param <OBJECT>
 * 		Object to animate
 * @param <VALUE>
 * 		Object define all the animate characteristic, NOT the object animate
 */
public abstract class AnimationKeyFrame<OBJECT, VALUE> implements Animation 
{
	private final OBJECT object;
	private final SortedArray<KeyFrame> keyFrames;
	
	/**
	 * Computed lazily from defaultValueFor while the frame is before the first key. It is cleared
	 * once the first key is reached, so a replay computes it again.
	 */
	private VALUE startValue;
	
	public AnimationKeyFrame(OBJECT object)
	{
		super();

		if(object == null)
			throw new NullPointerException("object MUSN'T be null !");
		this.object = object;
		
		this.keyFrames = new SortedArray<KeyFrame>(KeyFrame.class);
	}
	
	/**
	 * Final and empty: a replay restarts only because the frame passed to animate drops back
	 * toward zero.
	 */
	@Override
	public final void initialize() {}
	
	public void defineFrame(int frame, VALUE value)
	{
		this.defineFrame(frame, value, Interpolator.SINUSOIDAL);
	}
	
	public void defineFrame(int frame, VALUE value, Interpolator interpolator)
	{
		KeyFrame<VALUE> keyFrame = new KeyFrame<VALUE>(frame, value, interpolator);
		
		synchronized (this.keyFrames)
		{
			// KeyFrame equality is by frame alone, so this remove drops any key already at that
			// frame before the new one is added.
			this.keyFrames.remove(keyFrame);
			this.keyFrames.add(keyFrame);
		}
	}

	@Override
	public final boolean animate(double actualFrame, Canvas canvas, Paint paint,
			int width, int height)
	{
		boolean toContinue = true;
	
		synchronized (this.keyFrames)
		{
			
			int numberOfKeyFrame = this.keyFrames.getSize();
			
			// With no keys nothing is drawn and false is returned, so this animation never keeps
			// the loop going on its own.
			if (numberOfKeyFrame < 1)
			{
				toContinue = false;
			}
			else
			{
				KeyFrame<VALUE> keyframeFirst = this.keyFrames.getElement(0);
				KeyFrame<VALUE> keyframeLast = this.keyFrames.getElement(numberOfKeyFrame - 1);
				
				int firstFrame = keyframeFirst.frame;
				int lastFrame = keyframeLast.frame;
				
				if(actualFrame < firstFrame)
				{
					if(this.startValue == null)
						this.startValue = this.defaultValueFor(this.object);
					
					VALUE value1 = this.startValue;
					VALUE value2 = keyframeFirst.value;
					// Progress from the default start toward the first key, e.g. first key at 40
					// and frame 10 gives 0.25.
					double factor = actualFrame/firstFrame;
					
					VALUE current = this.interpolate(this.object,value1,value2,keyframeFirst.interpolator.interpolate(factor));
					
					this.draw(this.object,current, canvas, paint, width, height);
				}
				else
				{
					this.startValue = null;
					
					// At or after the last key its value is drawn unchanged and false is returned.
					if(actualFrame >= lastFrame)
					{
						
						this.draw(this.object,keyframeLast.value, canvas, paint, width, height);
						
						toContinue = false;
					}
					else
					{
						int i;
						
						// Finds the first key whose frame is at least the current frame. Since the
						// frame here is at least the first key's frame and below the last key's
						// frame, i is 0 only when the frame equals the first key's frame.
						for(i=0;i<numberOfKeyFrame;i++)
						{
							KeyFrame keyFrame = this.keyFrames.getElement(i);
							if(keyFrame.frame >= actualFrame)
								break;
						}
						
						if(i==0)
						{
							this.draw(this.object,keyframeFirst.value, canvas, paint, width, height);
						}
						else if(i>=numberOfKeyFrame)
						{
							this.draw(this.object,keyframeLast.value, canvas, paint, width, height);
							
							toContinue = false;
						}
						else
						{
							KeyFrame<VALUE> keyframe1 = this.keyFrames.getElement(i-1);
							KeyFrame<VALUE> keyframe2 = this.keyFrames.getElement(i);
							
							VALUE value1 = keyframe1.value;
							VALUE value2 = keyframe2.value;
							// The double cast avoids integer division, e.g. keys at 10 and 30 with
							// frame 15 give (15-10)/20 = 0.25.
							double factor = (actualFrame-keyframe1.frame)/
									((double)keyframe2.frame-keyframe1.frame);
							
							VALUE current = this.interpolate(this.object,value1,value2,keyframe2.interpolator.interpolate(factor));
							
							this.draw(this.object,current, canvas, paint, width, height);
						}
					}
				}
					
			}
		}
				
		return toContinue;
	}
	
	protected abstract VALUE interpolate(OBJECT object, VALUE value1, VALUE value2, double factor);
	protected abstract VALUE defaultValueFor(OBJECT object);
	
	protected abstract void draw(OBJECT object, VALUE animationValue, Canvas canvas, Paint paint, int width, int height);
}

/*
 * Maps a progress factor from 0 to 1 into an eased factor: LINEAR returns it unchanged.
 */
package com.garleza.ui.animation.keyFrame;

/**
 * Interpolate for {@link AnimationKeyFrame}
 *
 */
public enum Interpolator
{
	LINEAR
	{
		@Override
		public double interpolate(double factor)
		{
			return factor;
		}		
	},
	
	SINUSOIDAL
	{
		@Override
		public double interpolate(double factor)
		{
			// Factors 0, 0.5 and 1 give 0, 0.5 and 1, changing slowly near both ends.
			return 0.5D+Math.sin(Math.PI*factor-Math.PI*0.5D)*0.5D;
		}		
	};
	
	public abstract double interpolate(double factor);	
}

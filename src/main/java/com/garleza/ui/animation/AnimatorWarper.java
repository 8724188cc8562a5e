/*
 * Bundles one animation setup for an Android context: a square-forced BufferedImageView, an
 * Animator drawing into it, an ImageContext and a VectorialPaper, all created once in the
 * constructor and exposed through getters. The start, stop, destroy and clearAll methods pass on
 * to the animator, view and paper.
 */
package com.garleza.ui.animation;

import android.content.Context;

import com.garleza.R;
import com.garleza.ui.BufferedImageView;
import com.garleza.ui.animation.image.ImageContext;
import com.garleza.ui.animation.vectorial.VectorialPaper;

public class AnimatorWarper 
{
	private final BufferedImageView bufferedImageView;
	private final ImageContext imageContext;
	private final Animator animator;
	private final VectorialPaper vectorialPaper;
	
	public AnimatorWarper(Context context)
	{
		super();
		
		this.bufferedImageView = new BufferedImageView(context);
		this.bufferedImageView.setForceSquare(true);
		
		this.imageContext = new ImageContext(context, R.class, "", context.getCacheDir());
		// The view is created first because the Animator constructor registers itself on it as the
		// drawn listener.
		this.animator = new Animator(this.bufferedImageView);
		
		this.vectorialPaper = new VectorialPaper();
	}
	
	public BufferedImageView getBufferedImageView()
	{
		return this.bufferedImageView;
	}
	
	public VectorialPaper getVectorialPaper()
	{
		return this.vectorialPaper;
	}
	
	public Animator getAnimator()
	{
		return this.animator;
	}
	
	public void start()
	{
		// Requests Integer.MAX_VALUE loops; play does nothing while a loop thread is already set.
		this.animator.play(true);
	}
	
	public void stop()
	{
		this.animator.stop();
	}
	
	public void destroy()
	{
		// The animator is signalled to stop before the view it draws into is destroyed.
		this.animator.stop();
		this.bufferedImageView.destroy();
	}
	
	public void clearAll()
	{
		this.animator.clearAnimation();
		this.vectorialPaper.clearPaper();
	}
}

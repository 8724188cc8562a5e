package com.garleza.ui.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garleza.ui.BufferedImageView;
import com.garleza.ui.BufferedImageViewDrawn;
import com.garleza.ui.animation.util.UtilAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Permit to launch animation from {@link Animation}, you can add as many animation as you want.
 *
 */
public class Animator implements BufferedImageViewDrawn
{
	/**
	 * Guards animatorThread and is the monitor the draw loop waits on; stop and the view callback
	 * notify it.
	 */
	private final Object lock;
	private final BufferedImageView bufferedImageView;
	private final List<Animation> animations;
	
	/**
	 * True only while the loop waits for the view to show a frame, so notify is sent only then.
	 */
	private final AtomicBoolean waiting;
	
	private AnimatorThread animatorThread;
	
	/** Held by a loop thread for its whole run so only one loop draws at a time. */
	private final Object runLock = new Object();

	/**
	 * Decremented each time every animation reports finished; Integer.MAX_VALUE is how play(true)
	 * loops without end.
	 */
	private int numberOfLoopLeft;
	private int background;
	
	/** Create a new {@link Animator}
	 * 
	 * @param bufferedImageView : {@link BufferedImageView} on where animation are drawn
	 */
	public Animator(BufferedImageView bufferedImageView)
	{
		super();
		
		// Initialisation
		this.lock = new Object();
		
		if(bufferedImageView == null)
			throw new NullPointerException("bufferedImageView MUSN'T be null !"); 
		this.bufferedImageView = bufferedImageView;
		this.bufferedImageView.setBufferedImageViewDrawn(this);
		
		this.animations = new ArrayList<Animation>();
		
		this.waiting = new AtomicBoolean(false);
		
		// Opaque black in ARGB, painted over the whole buffer before each frame.
		this.background = 0xff000000;
	}
	
	/** Add a new {@link Animation} to drawn
	 * 
	 * @param animation : the {@link Animation} add
	 */
	public void addAnimation(Animation animation)
	{
		if(animation == null)
			throw new NullPointerException("animation MUSN'T be null !");
		synchronized (this.animations)
		{
			this.animations.add(animation);
		}
	}

	/** Clear the list of {@link Animation} to drawn
	 */
	public void clearAnimation()
	{
		synchronized (this.animations)
		{
			this.animations.clear();
		}
	}
	
	/**Start the animation
	 * 
	 * @param infinite
	 * 		true: if you want an infinite loop animation, false otherwise
	 */
	public void play(boolean infinite)
	{
		if(infinite)
			this.play(Integer.MAX_VALUE);
		else
			this.play(1);
	}
	
	/**Start the animation
	 * 
	 * @param numberOfLoop
	 * 		the number of loop of the release of the animation 
	 */
	public void play(int numberOfLoop)
	{
		synchronized (this.lock)
		{
			if(this.animatorThread == null)
			{
				// Ignored while a thread is already running; counts below 1 become a single loop.
				this.numberOfLoopLeft = Math.max(1, numberOfLoop);
				
				this.animatorThread = new AnimatorThread();
				this.animatorThread.start();
			}
		}
	}

	/**Stop the animation
	 */
	public void stop()
	{
		synchronized (this.lock)
		{
			// Clearing the thread is the stop signal: the loop checks it once per frame and
			// exits.
			this.animatorThread = null;
			
			if(this.waiting.get())
				this.lock.notify();
		}
	}
	
	/**
	 * @return True if the animator is playing, false otherwise
	 */
	public boolean playing()
	{
		synchronized (this.lock)
		{
			return this.animatorThread != null;
		}
	}
	
	private boolean isCurrentLoop()
	{
		synchronized (this.lock)
		{
			return this.animatorThread == Thread.currentThread();
		}
	}
	
	void runAnimation()
	{
		synchronized(this.animations)
		{
			for(Animation animation : this.animations)
				animation.initialize();
		}

		long startTime = System.currentTimeMillis();

		while (this.isCurrentLoop()) 
		{
			boolean toContinue = false;
			double frame = UtilAnimation.timeToFrame(System.currentTimeMillis() - startTime);
			
			int imageViewWidth = this.bufferedImageView.getImageViewWidth();
			int imageViewHeight = this.bufferedImageView.getImageViewHeight();
			// Animations get a centred square of side min(width, height), e.g. 800x600 gives 600
			// with a 100 px horizontal offset.
			int size = Math.min(imageViewWidth, imageViewHeight);
			
			Canvas canvas = this.bufferedImageView.getCanvasBuffer();
			Paint paint = this.bufferedImageView.getPaintBuffer();
			
			paint.setColor(this.background);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPaint(paint);
			
			canvas.save();
			canvas.translate((imageViewWidth-size)>>1,(imageViewHeight-size)>>1);
			
			
			synchronized (this.animations)
			{
				// |= draws every animation even after one has returned true; the loop goes on
				// while any returns true.
				for(Animation animation : this.animations)
					toContinue|=animation.animate(frame,canvas,paint,size,size);
			}
			
			canvas.restore();

			synchronized (this.lock) 
			{
				// Waits up to 1024 ms for bufferedImageViewDrawn; the extra 8 ms wait is not woken
				// by the view because waiting is false.
				this.waiting.set(true);
				this.bufferedImageView.refreshImageView();
				
				try { this.lock.wait(1024); } catch (Exception ex) { };
				
				this.waiting.set(false);
				try { this.lock.wait(8); } catch (Exception ex) { };
			}

			// A loop ends when no animation continues; a new loop re-initializes them and restarts
			// the clock at frame zero.
			if(!toContinue)
			{			
				synchronized (this.lock)
				{
					// A stopped loop leaves the count to the loop that replaced it.
					if (this.animatorThread != Thread.currentThread())
						break;
					this.numberOfLoopLeft--;
					if (this.numberOfLoopLeft <= 0)
					{
						// Lets playing() report false so a later play can start a new thread.
						this.animatorThread = null;
						break;
					}
				}
				
				synchronized(this.animations)
				{
					for(Animation animation : this.animations)
						animation.initialize();
				}
				
				startTime = System.currentTimeMillis();
			}
		}
	}
	
	class AnimatorThread extends Thread
	{
		@Override
		public void run()
		{
			synchronized (Animator.this.runLock)
			{
				Animator.this.runAnimation();
			}
		}
	}

	@Override
	public void bufferedImageViewDrawn()
	{
		synchronized (this.lock) 
		{
			if(this.waiting.get())
				this.lock.notify();
		}
	}
}

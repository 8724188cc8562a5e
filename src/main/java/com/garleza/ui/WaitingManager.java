/*
 * Shows a spinning icon over other apps while work is in progress. show adds the overlay and
 * starts a thread that redraws the icon, turned 10 degrees further each frame, until hide clears
 * the visible flag and queues the overlay's removal. The lock guards that flag and the buffer
 * drawing, and the loop waits on it between frames so that show and hide can run.
 */
package com.garleza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.garleza.utilities.Debug;

public class WaitingManager {

    private final OverViewManager overViewManager;
    private boolean visible; // false
    private final BufferedImageView bufferedImageView;
    private final Object lock = new Object();
    private volatile Thread refreshThread;
    private final Drawable icon;
    private int x;
    private int y;
    private int width;
    private int height;
    
    public WaitingManager (Context context, int x, int y, int width, int height)
    {
    	this(context, x, y, width, height, android.R.drawable.ic_menu_rotate);
    }
    
    /**
     * Work with placed view
     * 
     * @param context
     * @param x
     * @param y
     * @param width if not > 0, the icon is centered on the screen
     * @param height if not > 0, the icon is centered on the screen
     * @param idDrawable
     */
    public WaitingManager (Context context, int x, int y, int width, int height, int idDrawable) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.icon = context.getResources().getDrawable(idDrawable);
        overViewManager = new OverViewManager(context);
        bufferedImageView = overViewManager.createOverBufferedImage();
        overViewManager.removeOverView();
        visible = false;
    }
    
    class TaskRefreshWaiting extends Thread {
	  @Override
	  public void run() {
		  refreshWaiting();
	  }
    }
    
    void refreshWaiting()
    {
    	try {
		      Canvas c = bufferedImageView.getCanvasBuffer();
		      bufferedImageView.getPaintBuffer();
		      int width = bufferedImageView.getWidth();
		      int height = bufferedImageView.getHeight();
		      // With no placement the icon fills the smaller side less 64 pixels; on a 1080x1920
		      // buffer it is 1016 pixels wide at x 32, y 452.
		      int iconSize=Math.min(width, height) - 64; // even if it has to be reduced
		      int x = (width - iconSize) >> 1; // Center the block
		      int y = (height - iconSize) >> 1;
		      // When both given sizes are positive, the icon uses the given corner and the smaller
		      // given side instead.
		      if ((this.width > 0) && (this.height > 0)) {
		    	  // Work with a view
		    	  x = this.x; y = this.y;
		    	  if (this.width < width) width = this.width;
		    	  if (this.height < height) height = this.height;
		    	  iconSize=Math.min(this.width, this.height);
		      }
		      
		      float rotdeg=0.0f;
		      // Half the size locates the icon's center, the pivot of each rotation.
		      int iconsizediv2=iconSize >> 1;
		      icon.setBounds(x, y, x + iconSize, y + iconSize );
		      
        	  // The loop also ends when a later show has replaced refreshThread, so a thread left
        	  // over from a quick hide and show stops at its next check.
        	  while (visible && refreshThread == Thread.currentThread()) {
                synchronized (lock) {
                    bufferedImageView.clearBufferedImage(0x40404040);
    	      		c.save();
    	      		Matrix mx = new Matrix();
    	      		mx.setRotate(rotdeg, x+iconsizediv2,y+iconsizediv2);
    	      		c.setMatrix(mx);
                    icon.draw(c);
                    // restore undoes setMatrix, leaving the shared canvas unrotated between
                    // frames.
                    c.restore();
                    bufferedImageView.refreshImageView();
                    rotdeg += 10.0f;
                    try {
                        // Waiting releases the lock for up to 32 ms so hide or show can take it
                        // between frames; at 10 degrees a frame, one turn takes 36 frames, over a
                        // second.
                        lock.wait(32);
                    } catch (Exception e) {
                    }
                }
            }
      	} catch (Exception e)
      	{
      		// A failure while drawing is logged and ends this thread, while visible stays true
      		// until hide.
      		Debug.printException(e, "Do synchronization (HOW ???) not just catch the exception");
      	}
    }

    
    public void hide()
    {
        Debug.println("hide");
        synchronized (lock) {
            if (!visible) {
                Debug.println("Not visible so bye !");
            } else {
                Debug.println("Hide it !");
                visible = false;
                overViewManager.removeOverView();
            }
        }
    }
    
    public void show() {
        Debug.println("show");

        synchronized (lock) {
            if (visible) {
                Debug.println("already visible, so bye !");
            } else {
                Debug.println("Show it !");
                // Adding the overlay drops a removal still queued by an earlier hide.
                overViewManager.setOverView(bufferedImageView);
                visible = true;
                TaskRefreshWaiting trw = new TaskRefreshWaiting();
                // refreshThread is set before start so the new thread passes the loop's identity
                // check; being volatile, the change is also seen by an older thread.
                refreshThread = trw;
                trw.start();
            }
            
        }
    }
}

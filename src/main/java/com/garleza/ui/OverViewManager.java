package com.garleza.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garleza.utilities.UtilityBox;

/**
 * Simplify to draw a view over all application (event the status bar)<br>
 * You can define a BufferedImageView which allow to draw something on it over others apps<br>
 * It's a full screen by default
 * 
 *
 */
public class OverViewManager {

    /**
     * Guards overView between doAddView and doRemoveView.
     */
    private final Object lock = new Object();
    private EventManager eventManager = new EventManager();
    private final Context context;
    private final WindowManager windowManager;
    private View overView;

    public OverViewManager(Context context) {
    	this.context = context.getApplicationContext();
    	windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public BufferedImageView createOverBufferedImage()
    {
    	return createOverBufferedImage(1.0f);
    }

    /**
     * Display a 100% buffered image view over on all apps
     *
     */
    public BufferedImageView createOverBufferedImage(float alpha)
    {
    	int x = 0;
    	int y = 0;
    	int width = -1;
    	int height = -1;
        return createOverBufferedImage(alpha, x, y, width, height);
    }

    public BufferedImageView createOverBufferedImage(float alpha, int x, int y, int width, int height)
    {
        BufferedImageView bv = new BufferedImageView(context);
        
        // Full screen is chosen only when both sides are -1. The buffer is then sized to the
        // screen and the position is forced to the origin.
        if (width == -1 && height == -1) {
            // Full screen
            Point size = UtilityBox.getScreenSize(context);
            bv.setImageViewDimension(size.x, size.y);
            x = 0;
            y = 0;
        } else {
            bv.setImageViewDimension(width, height);
        }

        
        if (!setOverView(bv, alpha, x, y, width, height)) {
            // clean if failed
            bv.destroy();
            bv = null;
        }

        return bv;    
    }

    /**
     * Remove the actual overview after some time
     * @param msecdelay delay in milliseconds before the removal
     */
    public void removeOverView(int msecdelay)
    {
        eventManager.sendMessageDelayed(eventManager.obtainMessage(EventManager.EC_REMOVE) , msecdelay);
    }

    /**
     * Remove the actual overview
     */
    public boolean removeOverView()
    {
        // Will do this in the handler's thread
        eventManager.sendMessage(eventManager.obtainMessage(EventManager.EC_REMOVE));
        return true;
    }

    /**
     * Display a view over on all apps<br>
     * Full screen without transparency
     * @param view
     * @return true if it seemed to succeed
     */
    public boolean setOverView(View view)
    {
        return setOverView(view , 1.0f);
    }

    /**
     * Display a view over on all apps<br>
     * Full screen with transparency
     * @param view
     * @param alpha 1 (oppaque) => 0 (full Transparent)
     * @return true if it seemed to succeed
     */
    public boolean setOverView(View view , float alpha)
    {
    	int x = 0;
    	int y = 0;
    	int width = -1;
    	int height = -1;
        return setOverView(view , alpha, x, y, width, height);
    }

    /**
     * Display a view over on all apps<br>
     * with transparency
     * @param view
     * @param alpha 1 (oppaque) => 0 (full Transparent)
     * @param x x starting point
     * @param y y starting point
     * @param width width of the view
     * @param height height of the view
     * @return true if it seem not failed
     */
    public boolean setOverView(View view , float alpha, int x, int y, int width, int height)
    {
        if (view==null) throw new NullPointerException("view musn't be null !");
        // Remove pending removals in queue
        eventManager.removeMessages(EventManager.EC_REMOVE);
        // The parameters are held in a ViewDescription so that the handler thread applies them
        // later, exactly as they were passed.
        eventManager.sendMessage(eventManager.obtainMessage(EventManager.EC_ADD , new ViewDescription(view, alpha, x, y, width, height)));

        return true;
    }

    /**
     * The default Handler constructor binds to the Looper of the thread that builds this manager,
     * so that thread needs a Looper. All adds and removes then run there, in the order they were
     * queued.
     */
    private class EventManager extends Handler {
        final static int EC_ADD = 0;
        final static int EC_REMOVE = 1;
        EventManager()
        {
            super();
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EC_ADD : doAddView((ViewDescription)msg.obj); break;
                case EC_REMOVE : doRemoveView(); break;
            }
        }
    }

    private static class ViewDescription {
        final View view;
        final float alpha;
        final int x;
        final int y;
        final int width;
        final int height;

        public ViewDescription(View view, float alpha, int x, int y, int width, int height) {
            this.view = view;
            this.alpha = alpha;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
    
    // Performed in the handler's thread, guarded by the lock
    void doAddView(ViewDescription description)
    {   
        synchronized (lock) {
            // Only one overlay exists at a time: the previous view is taken out of the window
            // manager before the new one goes in.
            if (overView!=null) {
                windowManager.removeView(overView);
                overView = null;
            }
     
        	// The overlay takes neither focus nor touches, so input goes to the apps underneath.
        	int wlp =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	
        // Full screen view: hide the status bar
        if (description.width == -1 && description.height == -1) wlp |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // Display over all applications
        WindowManager.LayoutParams wm = new WindowManager.LayoutParams(description.width, 
                    description.height, 
                    description.x,description.y,
                    WindowManager.LayoutParams.TYPE_TOAST, 
        			wlp,
                            PixelFormat.RGBA_8888);
            // With top-left gravity, x and y are offsets from the top-left corner of the
            // screen.
            wm.gravity = Gravity.TOP | Gravity.LEFT;
            wm.alpha = description.alpha;
    
            windowManager.addView(description.view, wm);
            overView = description.view;
        }
    }

    // Performed in the handler's thread, guarded by the lock
    void doRemoveView()
    {
        synchronized (lock) {
            if (overView!=null) {
                windowManager.removeView(overView);
                overView = null;
            }
        }
    }
}

/*
 * A bound service that draws a floating overlay view from stored MovingStuff settings and lets the
 * user tap, long-press or drag it. Binder start and stop calls are posted as messages to a Handler
 * built with the service, so the view is added and removed on that handler's looper. Touches flow
 * from onTouch to doInTouch, which tells a tap, a long press (timed by a delayed message) and a
 * drag apart. Drags shift x and y, and computeLayoutParameters saves the new position before the
 * window is updated. isMoving, locked on itself, records whether the view is attached, so repeated
 * start or stop calls do nothing.
 */
package com.garleza.extrazoom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.ui.BufferedImageView;
import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceMovingStuff extends Service
{

	/**
	 * Runs the posted commands on the handler's thread; START_MOVING enters move mode directly and
	 * vibrates.
	 */
	class EventManager extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case IS_START_MOVING:
				doStartMoving();
				break;
			case IS_STOP_MOVING:
				doStopMoving();
				break;
			case IS_LONG_CLICK:
				doLongClick();
				break;
			case START_MOVING:
				startMoving();
				break;
			}
		}
	}

	/**
	 * Serves as both the binder handed to clients and the overlay view's touch listener.
	 */
	class IServiceMovingStuffImplementation extends IServiceMovingStuff.Stub implements View.OnTouchListener
	{

		/**
		 * Only every third ACTION_MOVE is passed on, which thins drag updates: moves 1 and 2 are
		 * dropped, move 3 is processed and the count resets. All other actions pass straight
		 * through.
		 */
		private int onTouchMovingCounter = 0;

		/**
		 * Guarded by synchronizing on the list itself; contains() keeps a listener from being
		 * added twice.
		 */
		private final List<IServiceMovingStuffListener> listeners = new ArrayList<IServiceMovingStuffListener>();

		/** Reference to outer class. */
		private ServiceMovingStuff serviceMovingStuff = ServiceMovingStuff.this;

		@Override
		public void startMoving() throws RemoteException
		{
			serviceMovingStuff.sendStart();
		}

		@Override
		public void stopMoving() throws RemoteException
		{
			serviceMovingStuff.sendStop();
		}

		@Override
		public boolean isMoving() throws RemoteException
		{
			return serviceMovingStuff.isStuffMoving();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				onTouchMovingCounter++;
				if (onTouchMovingCounter == 3)
				{
					onTouchMovingCounter = 0;
					serviceMovingStuff.doInTouch(event);
				}
			}
			else
			{
				serviceMovingStuff.doInTouch(event);
			}

			// Consuming every event keeps the rest of the gesture coming to this view.
			return true;
		}

		@Override
		public void registerServiceMovingStuffListener(IServiceMovingStuffListener listener)
				throws RemoteException
		{
			if (listener != null)
			{
				synchronized (listeners)
				{
					if (!listeners.contains(listener))
					{
						listeners.add(listener);
					}
				}
			}
		}

		@Override
		public void unregisterServiceMovingStuffListener(IServiceMovingStuffListener listener)
				throws RemoteException
		{
			synchronized (listeners)
			{
				listeners.remove(listener);
			}
		}

		@Override
		public void refreshMovingStuff()
		{
			serviceMovingStuff.doRefreshMovingStuff();
		}

		/**
		 * Each listener's failure is logged separately so that the remaining listeners are still
		 * notified.
		 */
		public void fireClickedOnMovingStuff()
		{
			Debug.println("CLICKED fire do");
			synchronized (listeners)
			{
				for (IServiceMovingStuffListener listener : listeners)
				{
					try
					{
						listener.clickedOnMovingStuff();
					}
					catch (Exception e)
					{
						Log.e(TAG, "fireClickedOnMovingStuff : failed to report click for one listener",
								e);
					}
				}
			}
		}

		/**
		 * Reports the overlay's window rectangle, using size for both width and height.
		 */
		public void fireLongClickedOnMovingStuff(int x, int y, int width, int height)
		{
			serviceMovingStuff.screenShoot();
			synchronized (listeners)
			{
				for (IServiceMovingStuffListener listener : listeners)
				{
					try
					{
						listener.longClickedOnMovingStuff(x, y, width, height);
					}
					catch (Exception e)
					{
						Log.e(TAG, "fireLongClickedOnMovingStuff : failed to report long click for one listener",
								e);
					}
				}
			}
		}
	}

	private static final String TAG = ServiceMovingStuff.class.getSimpleName();

	/**
	 * Read once, when the class loads, from the system's long-press timeout.
	 */
	private static final long LONG_CLICK_TIME = ViewConfiguration.getLongPressTimeout();

	/**
	 * Message codes that EventManager dispatches on.
	 */
	private static final int START_MOVING = 0;

	private static final int IS_START_MOVING = 1;
	private static final int IS_STOP_MOVING = 2;
	private static final int IS_LONG_CLICK = 3;

	private WindowManager windowManager;
	private BufferedImageView bufferedImageView;
	private MovingStuff movingStuff;

	private final IServiceMovingStuffImplementation serviceMovingStuffImplementation = new IServiceMovingStuffImplementation();

	/**
	 * Touch point of the last ACTION_DOWN, relative to the overlay view.
	 */
	private float startX;
	private float startY;

	private final AtomicBoolean isMoving = new AtomicBoolean(false);

	/**
	 * True once a drag has passed the threshold; from then on, moves reposition the window instead
	 * of counting as a tap.
	 */
	private boolean modeMove;

	private long lastDownTime;

	private final EventManager eventManager = new EventManager();

	/**
	 * Window position of the overlay, loaded from stored settings and saved on every layout
	 * computation.
	 */
	private int x;
	private int y;

	private int size;

	private Vibrator vibrator;

	private SharedInformation sharedInformation;

	/**
	 * Set when the delayed long click has already fired, so that the matching ACTION_UP does not
	 * report again.
	 */
	private boolean ignoreClick;

	void screenShoot()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.d(TAG, "onBind : ");

		return serviceMovingStuffImplementation.asBinder();
	}

	@Override
	public void onDestroy()
	{
		// Only posts a stop message; the view is removed later, on the handler.
		sendStop();
		super.onDestroy();
	}

	/**
	 * Initializes the view, settings and services on first call, then redraws the view on every
	 * call. Code that needs bufferedImageView or movingStuff must call this first.
	 */
	private WindowManager getWindowManager()
	{
		if (windowManager == null)
		{
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			sharedInformation = new SharedInformation(this);

			movingStuff = sharedInformation.readMovingStuff();

			size = movingStuff.getSize();
			x = movingStuff.getX();
			y = movingStuff.getY();

			bufferedImageView = new BufferedImageView(this);
			bufferedImageView.setImageViewDimension(size, size);
			bufferedImageView.setOnTouchListener(serviceMovingStuffImplementation);

			modeMove = false;
		}

		movingStuff.draw(bufferedImageView);
		bufferedImageView.refreshImageView();
		return windowManager;
	}

	/**
	 * Does nothing until getWindowManager has loaded the settings. The window layout is updated
	 * only while the view is attached, since updating a detached view would fail.
	 */
	void doRefreshMovingStuff()
	{
		if (sharedInformation != null && movingStuff != null)
		{
			movingStuff = sharedInformation.readMovingStuff();

			size = movingStuff.getSize();
			x = movingStuff.getX();
			y = movingStuff.getY();

			if (bufferedImageView == null)
			{
				bufferedImageView = new BufferedImageView(this);

			}

			bufferedImageView.setImageViewDimension(size, size);

			bufferedImageView.clearBufferedImage(Color.TRANSPARENT);
			movingStuff.draw(bufferedImageView);
			bufferedImageView.refreshImageView();
			boolean update = false;
			synchronized (isMoving)
			{
				update = isMoving.get();
			}
			if (update)
			{
				getWindowManager().updateViewLayout(bufferedImageView, computeLayoutParameters());
			}

		}

	}

	/**
	 * Saving the position here means every add and update persists x and y. The window is size by
	 * size, anchored top-left at x,y, and not focusable, so key input still reaches the app
	 * underneath.
	 */
	private LayoutParams computeLayoutParameters()
	{
		movingStuff.setX(x);
		movingStuff.setY(y);
		sharedInformation.storeMovingStuff(movingStuff);
		int flag = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;

		WindowManager.LayoutParams windowManagerLayoutParameters = new WindowManager.LayoutParams(
				size, size, x, y, WindowManager.LayoutParams.TYPE_TOAST, flag,
				PixelFormat.RGBA_8888);

		windowManagerLayoutParameters.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerLayoutParameters.alpha = 1.0f;

		return windowManagerLayoutParameters;
	}

	/**
	 * Posting instead of acting directly makes binder calls run one at a time on the handler
	 * thread.
	 */
	void sendStart()
	{
		eventManager.sendMessage(eventManager.obtainMessage(IS_START_MOVING));
	}

	void sendStop()
	{
		eventManager.sendMessage(eventManager.obtainMessage(IS_STOP_MOVING));
	}

	void startMoving()
	{
		Log.d(TAG, "startMoving : ");
		modeMove = true;
		vibrator.vibrate(256);
	}

	/**
	 * Runs when the delayed message fires before an ACTION_UP or a drag cancels it.
	 */
	void doLongClick()
	{
		ignoreClick = true;
		serviceMovingStuffImplementation.fireLongClickedOnMovingStuff(x, y, size, size);
	}

	/**
	 * Touches are ignored while hidden. A tap is an ACTION_UP before LONG_CLICK_TIME; an ACTION_UP
	 * after it fires the long click directly if the delayed message has not yet been handled.
	 */
	void doInTouch(MotionEvent event)
	{
		synchronized (isMoving)
		{
			if (!isMoving.get())
			{
				return;
			}
		}

		int action = event.getAction();
		// Down schedules a long click
		if (action == MotionEvent.ACTION_DOWN)
		{
			ignoreClick = false;
			modeMove = false;
			lastDownTime = event.getDownTime();
			startX = event.getX();
			startY = event.getY();
			eventManager.sendMessageDelayed(eventManager.obtainMessage(IS_LONG_CLICK),
					LONG_CLICK_TIME);
			return;
		}
		else if (!modeMove)
		{
			if (action == MotionEvent.ACTION_UP)
			{
				eventManager.removeMessages(IS_LONG_CLICK);

				if (!ignoreClick)
				{
					if ((event.getEventTime() - lastDownTime) < LONG_CLICK_TIME)
					{
						Debug.println("CLICKED fire");
						serviceMovingStuffImplementation.fireClickedOnMovingStuff();
					}
					else
					{
						serviceMovingStuffImplementation
								.fireLongClickedOnMovingStuff(x, y, size, size);
					}
				}
				return;
			}
			else if (action != MotionEvent.ACTION_MOVE)
			{
				return;
			}

			// Moving far enough from the down point switches to move mode
			if (distance(startX, startY, event.getX(), event.getY()) > (size >> 2))
			{
				eventManager.removeMessages(IS_LONG_CLICK);
				modeMove = true;
			}
			else
			{
				return;
			}
		}

		// startX stays fixed and the view follows the finger, so each move adds the finger's
		// offset from its down point: a finger 5 pixels right of it moves the window 5 pixels
		// right.
		x = (int) (x + (event.getX() - startX));
		y = (int) (y + (event.getY() - startY));

		getWindowManager().updateViewLayout(bufferedImageView, computeLayoutParameters());
	}

	private float square(float x)
	{
		return x * x;
	}

	private float distance(float startX, float startY, float x, float y)
	{
		return (float) Math.sqrt(square(startX - x) + square(startY - y));
	}

	/**
	 * The check and the addView share one lock, so two quick starts attach the view only once.
	 */
	void doStartMoving()
	{
		Log.d(TAG, "doStartMoving : " + isMoving.get());
		synchronized (isMoving)
		{
			if (isMoving.get())
			{
				return;
			}

			Log.d(TAG, "doStartMoving : SHOW");
			isMoving.set(true);
			getWindowManager().addView(bufferedImageView, computeLayoutParameters());
		}

		Log.d(TAG, "doStopMoving : EXIT");

	}

	/**
	 * Mirrors doStartMoving: the view is removed only if it is attached, and at most once.
	 */
	void doStopMoving()
	{
		Log.d(TAG, "doStopMoving : " + isMoving.get());
		synchronized (isMoving)
		{
			if (!isMoving.get())
			{
				return;
			}

			Log.d(TAG, "doStopMoving : HIDE");
			isMoving.set(false);
			getWindowManager().removeView(bufferedImageView);
		}

		Log.d(TAG, "doStopMoving : EXIT");
	}

	boolean isStuffMoving()
	{
		boolean answer = false;
		synchronized (isMoving)
		{
			answer = isMoving.get();
		}
		return answer;
	}
}

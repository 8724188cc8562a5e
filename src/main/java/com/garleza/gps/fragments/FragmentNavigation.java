/*
 * Turns a loaded route into spoken, step-by-step guidance driven by GPS fixes. While navigation is
 * on, each fix arrives in CallbackListener, is measured against the route's points and pushed into
 * a four-slot distance filter. From there it either starts a route recalculation through
 * AddressRecoverTask or runs the AddressRecover task, which picks what to say and which list row
 * to select. Speech, cursor moves, toasts and label changes are all posted to BackgroundHandler,
 * so the background threads never touch the UI. Keypad keys and a headset-button broadcast trigger
 * spoken actions. When the app goes to the background, the lifecycle methods unregister the
 * listeners and schedule the activity to finish after ten minutes.
 */
package com.garleza.gps.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.adapter.RouteAdapter;
import com.garleza.gps.fragments.menu.FragmentContextRoute;
import com.garleza.gps.fragments.menu.FragmentScreenActivateGPS;
import com.garleza.gps.utils.AddressRecoverTask;
import com.garleza.gps.utils.CompassWrapper;
import com.garleza.gps.utils.DistanceCalculator;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSManager;
import com.garleza.gps.utils.GPSWrapper;
import com.garleza.gps.utils.KMLHandler;
import com.garleza.gps.utils.MediaButtonIntentReceiver;
import com.garleza.gps.utils.models.GeoPoint;
import com.garleza.gps.utils.models.Road;
import com.garleza.gps.utils.models.Segment;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class FragmentNavigation extends FragmentScreenListDynamic implements AddressRecoverTask.OnRecalculationFinished
{
	private static final String TAG = "FragmentNavigation";
	
	/**
	 * Speech priority. CRITICAL clears every queued message. WARNING clears queued INFO and
	 * WARNING messages and is dropped while a CRITICAL message is being spoken. INFO is also
	 * rate-limited by time and by distance moved.
	 */
	private enum TTS_LEVEL
	{
		INFO,WARNING,CRITICAL;
	}
	
	private static final int MSG_QUITTER = 1;
	private static final int MSG_READ_TEXT_INFO = 4;
	private static final int MSG_READ_TEXT_WARNING = 5;
	private static final int MSG_READ_TEXT_CRITICAL = 6;
	private static final int MSG_UPDATE_STEP_CHANGE = 7;
	private static final int MSG_ALL_STEP_CHANGE = 8;
	private static final int MSG_SHOW_TOAST = 11;
	
	private static final int MSG_START_RECALCULATION = 9;
	private static final int MSG_CHANGE_STATE = 10;
	/**
	 * Also passed to the super constructor, and used as a cursor sentinel in
	 * MSG_UPDATE_STEP_CHANGE, where it means select row 2 and append the spoken instructions.
	 */
	private static final int MSG_UPDATE_CURSOR = -2;
	
	/**
	 * Single task id shared by every spoken message handed to launchAudioTask.
	 */
	private static final int TTS_TASK_ID = 52;
	
	/**
	 * Set by onStop when the whole app went to the background, so that onResume knows it must
	 * register the listeners again.
	 */
	private boolean mHomePressed = false;
	private GPSManager gpsManager;
	private BackgroundHandler mHandler;
	
	/**
	 * Gates fix processing in CallbackListener and headset handling. It is set and cleared by
	 * launchOrStopNavigation and cleared by endReached.
	 */
	private boolean isNavigationActivated = false;
	/**
	 * Set only by endReached; once true, AddressRecover produces no more guidance.
	 */
	private boolean isArrived = false;
	/**
	 * True while the user is inside the alert radius of a step, so the step's description is
	 * announced once per entry rather than on every fix.
	 */
	private boolean isInRadius = false;
	/**
	 * Checked before a recalculated route is loaded; a true value skips loading it.
	 */
	private boolean wasCanceled = false;
	
	/**
	 * Last fix accepted by CallbackListener, so its accuracy is always below 40 m. Used as the
	 * recalculation origin and by keys ONE and the debug monitor.
	 */
	private Location lastLocation = null;
	/**
	 * Distance info from the previous AddressRecover run, compared with the new one to detect a
	 * change of step index.
	 */
	private DistanceCalculator.DistanceInfo lastDistInfo = null;
	private String travelMode = null;
	private String systemType = "metric";
	/**
	 * Time of the last INFO speech. Set at construction and in loadNewRoute, so the first INFO
	 * message waits a full mTimeBetween2Talk.
	 */
	private long speakTime = -1;
	/**
	 * String resource for the current compass direction, spoken by key THREE; -1 until the compass
	 * reports one.
	 */
	private int cardinalDirectionResId = -1;
	private TTS_LEVEL currentLevel = TTS_LEVEL.INFO; 
	/**
	 * Position where guidance was last spoken under the distance gate at the end of
	 * AddressRecover.
	 */
	private GeoPoint lastSpokenAddress;
	/**
	 * Both gates start at "never" and are replaced by loadPreferences.
	 */
	private long mTimeBetween2Talk=Long.MAX_VALUE;
	private int mDistanceBetween2Talk=Integer.MAX_VALUE;
	private String lastDescription = null;
	/**
	 * True from the start of a recalculation until loadNewRoute; while true, incoming fixes are
	 * ignored.
	 */
	private boolean recalculatingProcessInProgress = false;
	/**
	 * Alert radius read from preferences; it stays 0 when travelMode is neither "driving" nor
	 * "walking".
	 */
	private float currentRadius;
	private CompassWrapper compass;
	/**
	 * Base limits in metres. Driving scales them by 10, 2.5 and 2.5, giving 400, 100 and 62.5.
	 */
	private float mMaxRadius=40f;
	private float mRecalculationThreshold=40f;
	private float mWarnUserAccuracy=25f;
	private String nameOfUnit;

	/**
	 * Which end of the current step the previous fix was nearer to: 0 for the beginning, 1 for the
	 * end.
	 */
	private int mLastCloserRadius=0;
	
	/**
	 * Debug values shown only in the monitor dialog.
	 */
	private float debugLastDistance = -1;
	private String debugLastMessage="";
	
	private Dialog gpsDebugMonitor = null;
	
	/**
	 * Creation time of this instance; it names the log file, so each instance writes its own file.
	 */
	private final long CURRENT_TIME = System.currentTimeMillis();
	private PrintWriter out;
	
	/**
	 * Writes are silently dropped when log_open failed and out is null.
	 */
	private void log_write(String log)
	{
		Log.d(TAG, "log_write: out=" + out + " log=" + log);
		if (out != null) out.println(log);
	}
	
	private void log_open()
	{
		// The result of mkdirs is not checked; a failure shows up later as a FileNotFoundException
		// that is only logged.
		final File log_directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ClariaGPS/log");
		if (!log_directory.exists()) log_directory.mkdirs();
		
		final File f = new File(log_directory.getAbsolutePath() + "/" + CURRENT_TIME + ".txt");
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			} catch (IOException e)
			{
				Log.e(TAG, "", e);
			}
		}
		try
		{
			// A PrintWriter on a File truncates any existing content; if opening fails, out stays
			// null and logging is skipped.
			out = new PrintWriter(f);
		} catch (FileNotFoundException e)
		{
			Log.e(TAG, "", e);
		}
	}
	
	private void log_close()
	{
		if (out != null) out.close();
	}
	
	public FragmentNavigation()
	{}

	/**
	 * speakTime starts at construction, so no INFO speech happens during the first
	 * mTimeBetween2Talk.
	 */
	public FragmentNavigation(RouteAdapter adapter,String travelMode)
	{
		super(adapter,MSG_UPDATE_CURSOR);
		speakTime = System.currentTimeMillis();
		this.travelMode=travelMode;
	}
	
	/**
	 * Static, so one lock is shared by every instance, while each instance has its own buffer.
	 */
	private static final Object mFilterLock = new Object();
	/**
	 * Last four minimum distances, oldest first. It starts at zeros and is refilled with zeros
	 * when a recalculation starts.
	 */
	private double[] filterBuffer = new double[4];
	
	/**
	 * Shifts the window left and appends at the end; [1,2,3,4] plus 5 becomes [2,3,4,5].
	 */
	private void storeDistance(final double distance)
	{
		synchronized (mFilterLock)
		{
			for (int i =0;i<3;i++) 
				filterBuffer[i]=filterBuffer[i+1]; 
			filterBuffer[3]=distance;
		}
	}
	
	/**
	 * Not synchronized itself; its one caller holds mFilterLock.
	 */
	private double computeBufferMean()
	{
		double sum=0;
		for (double dist:filterBuffer)
			sum+=dist;
		
		return sum/4.0;
	}
	
	/**
	 * Treats the latest off-route distance as a spike unless at least two buffered values lie
	 * strictly above the mean. [0,0,0,50] has a mean of 12.5 with one value above it, so it is
	 * ignored; [0,0,50,60] has a mean of 27.5 with two values above it, so it is accepted.
	 */
	private boolean ignoreLastDist()
	{Log.d(TAG, "ignoreLastDist");
		int cpt=0;
		
		StringBuffer debug = new StringBuffer();
		synchronized (mFilterLock)
		{
			double mean = computeBufferMean();
			Log.d(TAG, "ignoreLastDist mean="+mean);
			
			for (double dist:filterBuffer)
			{
				debug.append(""+dist+"| ");
				
				if(dist>mean)
					cpt++;
			}
		}
		Log.d(TAG, "ignoreLastDist: buffer= "+ debug.toString());
		
		
		//accept the value when at least 2 of the 4 buffered distances are above the mean
		if(cpt>=2f)
		{
			Log.d(TAG, "ignoreLastDist: Let's taking account this value");
			return false;
		}
		else
		{
			Log.d(TAG, "ignoreLastDist: Let's ignore this value");
			return true;
		}
	}
	
	/**
	 * Created in onCreate, so it runs on that thread's looper. Background threads (AddressRecover,
	 * cursor runnables, the address thread) post here instead of touching views or speech
	 * directly.
	 */
	private class BackgroundHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				// Sent ten minutes delayed by sendKillMsg; onResume and onDestroy cancel it.
				case MSG_QUITTER:
				{
					Log.d(TAG, "Killing app!");
					parent.finish();
					break;
				}
				
				case MSG_ALL_STEP_CHANGE:
				{
					// Loads the recalculated road, then moves the cursor to row 1.
					final Road road = (Road) msg.obj;
					
					getAdapter().refreshRoad(road);	
					mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_STEP_CHANGE,Integer.valueOf(1)));
					break;
				}
				
				case MSG_UPDATE_STEP_CHANGE:
				{
					int newCursor = (Integer) msg.obj;
					boolean readInstruction = false;
					// The sentinel maps to row 2 and adds the instructions text; any other value
					// is used as the row index unchanged.
					if (newCursor == MSG_UPDATE_CURSOR)
					{
						newCursor = 2;
						readInstruction = true;
					}
					setIndexCursor(newCursor);
					listViewMenu.setSelection(getIndexCursor());
					
					String audio = getAudioToReadOnScroll();
					if (readInstruction && !TextUtils.isEmpty(audio)) audio += ". " + parent.getString(R.string.garleza_gps_navigation_instructions);
					
					// Speaks the newly selected row at WARNING level, so queued INFO messages are
					// replaced.
					talk(audio,TTS_LEVEL.WARNING);
					break;
				}
				
				case MSG_READ_TEXT_INFO:
				{
					final String message = (String) msg.obj;
					// currentLevel records what is now being spoken, so talk can avoid
					// interrupting higher-priority speech.
					currentLevel = TTS_LEVEL.INFO;
					Log.d(TAG, "MSG_READ_TEXT_INFO: message="+message);
					debugLastMessage=message;
					
					launchAudioTask(TTS_TASK_ID, message);
					break;
				}
				
				case MSG_READ_TEXT_WARNING:
				{
					final String message = (String) msg.obj;
					currentLevel = TTS_LEVEL.WARNING;
					Log.d(TAG, "MSG_READ_TEXT_WARNING: message="+message);
					debugLastMessage=message;
					
					launchAudioTask(TTS_TASK_ID, message);
					break;
				}
				
				case MSG_READ_TEXT_CRITICAL:
				{
					final String message = (String) msg.obj;
					currentLevel = TTS_LEVEL.CRITICAL;
					Log.d(TAG, "MSG_READ_TEXT_CRITICAL: message="+message);
					debugLastMessage=message;
					launchAudioTask(TTS_TASK_ID, message);
					break;
				}
				
				case MSG_START_RECALCULATION:
				{
					// Clears the shown road, moves the cursor to row 0 and announces the
					// recalculation at CRITICAL level.
					getAdapter().refreshRoad(null);
					mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_STEP_CHANGE,Integer.valueOf(0)));
					talk(parent.getString(R.string.garleza_gps_newcalcul),TTS_LEVEL.CRITICAL);
					break;
				}
				
				case MSG_CHANGE_STATE:
				{
					// obj is a string resource id, used for the start/stop label held by the
					// adapter.
					final int res = (Integer) msg.obj;
					getAdapter().setSpecialString(parent.getResources().getString(res));
					break;
				}
				
				case MSG_SHOW_TOAST:
				{
					final String text = (String) msg.obj;
					Toast.makeText(parent, text, Toast.LENGTH_SHORT).show();
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
	}
	
	/**
	 * Keeps the latest cardinal-direction resource for key THREE and forwards raw orientation to
	 * the adapter.
	 */
	public class CompassCallback implements CompassWrapper.CompassListener
	{
		public void onOrientationResChanged(int res) 
		{
			Log.d(TAG, "onOrientationResChanged res="+parent.getString(res));
			cardinalDirectionResId = res;
		}
		
		public void onCompassChanged(float orientation)
		{
			getAdapter().setLastCompassOrientation(orientation);
		}

	}
	
	/**
	 * Null or empty messages are dropped. Each send is delayed 500 ms, so a newer message can
	 * still remove a queued one through removeMessages.
	 */
	private void talk(final String message,final TTS_LEVEL level)
	{
		if (!TextUtils.isEmpty(message))
		{
			switch (level)
			{
				case CRITICAL:
				{
					mHandler.removeMessages(MSG_READ_TEXT_INFO);
					mHandler.removeMessages(MSG_READ_TEXT_WARNING);
					mHandler.removeMessages(MSG_READ_TEXT_CRITICAL);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_READ_TEXT_CRITICAL, message),500);
					break;
				}
				case WARNING:
				{
					mHandler.removeMessages(MSG_READ_TEXT_INFO);
					mHandler.removeMessages(MSG_READ_TEXT_WARNING);
					// A WARNING is skipped only while the engine is speaking a CRITICAL message.
					if (! (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking() && currentLevel == TTS_LEVEL.CRITICAL))
					{
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_READ_TEXT_WARNING, message),500);
					}
					break;
				}
				case INFO:
				{
					// INFO needs more than mTimeBetween2Talk since the last INFO, and this
					// fragment must be the current screen. speakTime is updated even when
					// higher-priority speech then suppresses the message.
					final long currentTime = System.currentTimeMillis();
					final boolean isNavigationScreen = parent.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN) instanceof FragmentNavigation;
					if (currentTime - speakTime > mTimeBetween2Talk && isNavigationScreen)
					{
						speakTime = currentTime;
						mHandler.removeMessages(MSG_READ_TEXT_INFO);
						if (! (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking() && currentLevel != TTS_LEVEL.INFO))
						{
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_READ_TEXT_INFO, message),500);
						}
					}
					else
					{
						Log.d(TAG, "Doesn't allowed to talk because insufficient time");
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}
	
	/**
	 * Registered with GPSManager under a type and id; the id lets unregisterListener remove it.
	 */
	public class CallbackListener implements GPSHelper.GPSCallback
	{
		private GPSHelper.CALLBACK_TYPE type;
		private int id;

		public CallbackListener(GPSHelper.CALLBACK_TYPE type,int id)
		{
			this.type = type;
			this.id = id;
		}

		public GPSHelper.CALLBACK_TYPE getType()
		{
			return type;
		}

		public int getId()
		{
			return id;
		}
		
		public void onLocationChangeListener(final Location location)
		{
			Log.d(TAG, "onLocationChangeListener lat="+location.getLatitude()+" lng="+location.getLongitude()+" accuracy="+location.getAccuracy()+" nom : "+location.toString());
			Log.d(TAG, "onLocationChangeListener: isNavigationActivated="+isNavigationActivated);
			
			// Fixes with accuracy of 40 m or more are discarded, as are all fixes while navigation
			// is off or a recalculation runs.
			if (location != null && isNavigationActivated && !recalculatingProcessInProgress && location.getAccuracy() < 40f)
			{
				lastLocation = location;
				
				Log.d(TAG, "location="+location);
				final DistanceCalculator.DistanceInfo minDistance = DistanceCalculator.calculateMindistanceOfRoute(location.getLatitude(),location.getLongitude(),getAdapter().getRoad().getPoints());
				
				// Every accepted distance enters the filter before the decision, so ignoreLastDist
				// judges a window that includes this fix.
				storeDistance(minDistance.distance);
				
				log_write(location.toString() + " DistanceInfo[distance=" + minDistance.distance + ",travelMode=" + minDistance.segment.travel_mode+ ",index=" + minDistance.index+"]");
				
				Log.d(TAG, "onLocationChangeListener: minDistance="+minDistance.distance+" minDistance.segment="+minDistance.segment+" index="+minDistance.index);
				// A distance of Double.MAX_VALUE skips both recalculation and guidance.
				if (minDistance != null && minDistance.distance!=Double.MAX_VALUE)
				{
					// Accuracy is subtracted before the comparison. When walking (threshold 40), a
					// distance of 70 with accuracy 20 gives 50 and triggers recalculation; with
					// accuracy 35 it gives 35 and does not.
					if (minDistance.distance - lastLocation.getAccuracy() > mRecalculationThreshold)
					{
						relaunchRouteCalculation(minDistance.segment.travel_mode);
					}
					else
					{
						// Guidance decisions run on the AsyncTask background thread.
						final AddressRecover addressRecovered =new AddressRecover(parent, minDistance);
						addressRecovered.execute();
					}
				}
			}
		}
	}
	
	/**
	 * Tells one headset press from two. A first press schedules key TWO (repeat the last
	 * description) after 800 ms. A second press within 800 ms cancels that and runs key ONE (speak
	 * the address) instead.
	 */
	private BroadcastReceiver mintentReceiver = new BroadcastReceiver()
	{
		private long time = -1;
		private Runnable clickRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				FragmentNavigation.this.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.TWO);
				time=-1;
			}
		};
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// diff is meaningful only when time is not -1, which is the only case where it is
			// read.
			final long diff = System.currentTimeMillis() - time;
			if(intent != null && intent.getAction() != null && "MEDIA_BUTTON_GPS".equals(intent.getAction()))
			{
				final KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				Log.d(TAG, "onReceive: action=" +intent.getAction()+" event="+event);
				if(event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_DOWN && isNavigationActivated)
				{
					Log.d(TAG, "diff="+diff);
					if(time != -1)
					{
						if(diff < 800)
						{
							mHandler.removeCallbacks(clickRunnable);
							FragmentNavigation.this.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.ONE);
							time = -1;
							return;
						}
						else
						{
							mHandler.removeCallbacks(clickRunnable);
							// A press later than 800 ms restarts the wait instead of counting as a
							// double press.
							mHandler.postDelayed(clickRunnable, 800);
						}
					}
					else
					{
						mHandler.postDelayed(clickRunnable, 800);
					}
					time = System.currentTimeMillis();
				}
			}
		}
	}; 
	
	private CompassCallback mCompassListener = new CompassCallback();

	/**
	 * Nothing happens for transit segments or when the filter rejects the latest distance as a
	 * spike.
	 */
	private void relaunchRouteCalculation(final KMLHandler.TRAVEL_MODE travel_mode)
	{
		if(travel_mode!=KMLHandler.TRAVEL_MODE.TRANSIT && !ignoreLastDist())
		{
			//we consume the table
			synchronized (mFilterLock)
			{
				// Zeroing means distances measured on the old route cannot trigger another
				// recalculation right away.
				Arrays.fill(filterBuffer, 0);
			}
			// Blocks further fix processing until loadNewRoute clears it.
			recalculatingProcessInProgress=true;
			getAdapter().clear();
			getAdapter().setRecalculing(true);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECALCULATION));
			final AddressRecoverTask.OnRecalculationFinished callback = new AddressRecoverTask.OnRecalculationFinished()
			{
				public void loadNewRoute(final Road road)
				{
					// The new route is applied 4 s later on the handler, unless wasCanceled is set
					// by then.
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if(!wasCanceled)
							FragmentNavigation.this.loadNewRoute(road);		
						}
					}, 4000);
				}
			};
			
			final GPSWrapper wrapper = ((GarlezaGPS)parent).getGPSWrapper();
			// The recalculation starts from the last accepted fix, using this fragment's travel
			// mode string.
			final AddressRecoverTask addressRecovered =new AddressRecoverTask(travelMode,wrapper,lastLocation,callback);
			addressRecovered.execute();
		}
	}
	
	/**
	 * Resets the INFO timer and the radius state, because the step indices of the new road differ.
	 * The fix-processing block is lifted last.
	 */
	@Override
	public void loadNewRoute(final Road road)
	{
		getAdapter().setRecalculing(false);
		speakTime=System.currentTimeMillis();
		isInRadius=false;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ALL_STEP_CHANGE,road));
		recalculatingProcessInProgress=false;
	}

	/**
	 * Run on a fresh thread only to post a cursor change back to the handler.
	 */
	public class ChangeCursorRunnable implements Runnable
	{
		private int step;

		public ChangeCursorRunnable(final int step)
		{
			this.step = step;
		}

		@Override
		public void run()
		{
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_STEP_CHANGE, Integer.valueOf(step)));
		}

	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		gpsManager = ((GarlezaGPS) parent).getGpsManager();
		// The handler must exist before initManagment registers the headset receiver, which posts
		// to it, and before any fix arrives.
		mHandler = new BackgroundHandler();
		Log.d(TAG, "isCompassAvailable="+CompassWrapper.isCompassAvailable(parent));
		if(CompassWrapper.isCompassAvailable(parent))
		{
			// Without a compass sensor, compass stays null and every compass call is skipped.
			compass = new CompassWrapper(parent, mCompassListener);
		}
		initManagment();
		
		loadPreferences();
		
		initDialog();
		
		// Opened last; fixes logged before this point would be dropped because out is still null.
		log_open();
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
		
		removeKillMessage();
		stopManagment();
		
		log_close();
		
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		// Cancels any pending delayed finish scheduled when the app went to the background.
		removeKillMessage();
		
		// Listeners were removed in onStop only when the app was backgrounded, so they are
		// restored only in that case.
		if(mHomePressed)
		{
			initManagment();
			mHomePressed = false;
		}
		super.onResume();
		
		// Restores the stop label when navigation was still active.
		if (isNavigationActivated)	mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_STATE, Integer.valueOf(R.string.garleza_gps_stop_nav)));
	}
	
	@Override
	public void onStop()
	{
		Log.d(TAG, "onStop()");
		Log.d(TAG, "isInBackground="+parent.isApplicationOnBackground());
		// Only a background transition stops updates and schedules the finish; switching screens
		// within the app keeps navigation running.
		if (parent.isApplicationOnBackground())
		{
			stopManagment();
			mHomePressed = true;
			
			sendKillMsg();
		}
		
		super.onStop();
	}
	
	/**
	 * Builds the debug monitor opened by key NINE. Its refresh runnable re-posts itself every
	 * second while the dialog shows and stops on dismiss.
	 */
	private void initDialog()
	{
		gpsDebugMonitor=new Dialog(parent);
		gpsDebugMonitor.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gpsDebugMonitor.setCancelable(true);
		gpsDebugMonitor.setContentView(R.layout.gps_nav_monitor_dialog);
		
		final TextView text = (TextView)gpsDebugMonitor.findViewById(R.id.text);
		
		final TextView minDist=(TextView)gpsDebugMonitor.findViewById(R.id.minDist);
		final TextView timeToTalk=(TextView)gpsDebugMonitor.findViewById(R.id.timeToTalk);
		final TextView distanceToTalk=(TextView)gpsDebugMonitor.findViewById(R.id.distanceToTalk);
		final TextView inRadius = (TextView)gpsDebugMonitor.findViewById(R.id.inRadius);
		// This local name shadows the field, which is why the runnable uses
		// FragmentNavigation.this.lastLocation.
		final TextView lastLocation = (TextView)gpsDebugMonitor.findViewById(R.id.lastLocation);
		
		final Runnable refresh = new Runnable()
		{
			public void run()
			{
				if(gpsDebugMonitor!=null && gpsDebugMonitor.isShowing())
				{
					// Removing first keeps at most one pending refresh, even if onShow posts while
					// one is queued.
					mHandler.removeCallbacks(this);
					mHandler.postDelayed(this, 1000);
					inRadius.setText("inRadius: "+isInRadius+" mLastCloserRadius="+mLastCloserRadius);
					timeToTalk.setText("timeToTalk: "+(System.currentTimeMillis()-speakTime)+"/"+mTimeBetween2Talk);
					if(lastDistInfo!=null)
						minDist.setText("minDist: "+lastDistInfo.distance);
					distanceToTalk.setText("distanceToTalk: "+debugLastDistance+"/"+mDistanceBetween2Talk);
					text.setText("text: "+debugLastMessage);
					if(FragmentNavigation.this.lastLocation!=null)
						lastLocation.setText("lastLocation: Acc="+FragmentNavigation.this.lastLocation.getAccuracy());
				}
			}
		};
		gpsDebugMonitor.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				mHandler.post(refresh);
			}
		});
		gpsDebugMonitor.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mHandler.removeCallbacks(refresh);
			}
		});
	}

	
	/**
	 * Runs on its own thread because get() blocks until the AddressFactory task finishes. A
	 * non-null address is spoken at WARNING level.
	 */
	private void computeAddress(final double lat,final double lng)
	{
		Log.d(TAG, "ComputeAddress");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				GPSHelper.AddressFactory addressRecovered = new GPSHelper.AddressFactory(parent,1);
				addressRecovered.execute(lat, lng);
				try
				{
					final Address address = addressRecovered.get();
					if (address !=null) talk(GPSWrapper.getFullAddress(address),TTS_LEVEL.WARNING);
				}
				catch (InterruptedException e)
				{
					Log.e(TAG, "", e);
				}
				catch (ExecutionException e)
				{
					Log.e(TAG, "", e);
				}
			}
		}).start();
	}
	
	/**
	 * Frequency presets (interval and distance): medium 15 s and 30 m, low 30 s and 50 m, high 5 s
	 * and 10 m, never unlimited. Any other value keeps the unlimited defaults.
	 */
	private void loadPreferences()
	{
		final SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		final String notificationFrequence = prefs.getString("frequency", "medium");
		if("medium".equals(notificationFrequence))
		{
			mTimeBetween2Talk=15000;
			mDistanceBetween2Talk=30;
		}
		else if("low".equals(notificationFrequence))
		{
			mTimeBetween2Talk=30000;
			mDistanceBetween2Talk=50;
		}
		else if("high".equals(notificationFrequence))
		{
			mTimeBetween2Talk=5000;
			mDistanceBetween2Talk=10;
		}
		else if("never".equals(notificationFrequence))
		{
			mTimeBetween2Talk=Long.MAX_VALUE;
			mDistanceBetween2Talk=Integer.MAX_VALUE;
		}
		
		if("driving".equals(travelMode))
		{
			currentRadius = prefs.getFloat("alert_radius_driving_preference", 100f);
			// Skipping unlimited values keeps the never setting from overflowing. Medium while
			// driving becomes 60 s and 450 m.
			if(mTimeBetween2Talk!=Long.MAX_VALUE)
				mTimeBetween2Talk*=4;
			if(mDistanceBetween2Talk!=Integer.MAX_VALUE)
				mDistanceBetween2Talk*=15;
			mMaxRadius*=10;
			mRecalculationThreshold*=2.5f;
			mWarnUserAccuracy*=2.5f;
		}
		else if("walking".equals(travelMode))
		{
			currentRadius = prefs.getFloat("alert_radius_preference", 20f);
		}
		
		// Any value other than "metric" makes convertInMeterIfNeeded convert to feet, but only
		// "imperial" switches the unit label.
		final String type = prefs.getString("typeofunits", "metric");
		systemType = type;
		nameOfUnit = parent.getString(R.string.garleza_gps_orientation_unit_display);
		if(type.equals("imperial"))
		{
			nameOfUnit = parent.getString(R.string.garleza_gps_orientation_unit_uk_display);
		}
		
		Log.d(TAG, "loadPreferences[notificationFrequence="+notificationFrequence+",mTimeBetween2Talk="+mTimeBetween2Talk+",mDistanceBetween2Talk="+mDistanceBetween2Talk+",currentRadius="+currentRadius+",mMaxRadius="+mMaxRadius+",systemType="+systemType+",nameOfUnit="+nameOfUnit+",mRecalculationThreshold="+mRecalculationThreshold+",mWarnUserAccuracy="+mWarnUserAccuracy+"]");
	}
	
	private void removeKillMessage()
	{
		Log.d(TAG, "Remove killing msg delayed");
		mHandler.removeMessages(MSG_QUITTER);
	}
	
	private void sendKillMsg()
	{
		Log.d(TAG, "Send killing msg delayed");
		
		removeKillMessage();
		// 10 * 60 * 1000 = 600000 ms, so the activity finishes ten minutes after going to the
		// background.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_QUITTER),10 * 60 * 1000);
		
	}
	
	/**
	 * Registers the location callback, compass sensor, media button receiver and the
	 * "MEDIA_BUTTON_GPS" broadcast receiver; stopManagment undoes each of these.
	 */
	private void initManagment()
	{
		Log.d(TAG, "initManagment");
		
		if (gpsManager != null) gpsManager.launchLocationListener();
				
		registerListener(GPSHelper.CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
		
		if(compass!=null)compass.registerSensor();
		
		AudioManager am = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(new ComponentName(parent, MediaButtonIntentReceiver.class));
		
		parent.registerReceiver(mintentReceiver, new IntentFilter("MEDIA_BUTTON_GPS"));
		
	}
	
	private void stopManagment()
	{
		Log.d(TAG, "stopManagment");
		
		unregisterListener(GPSHelper.CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
		
		// Unregistering something that is not registered throws on Android, so each removal is
		// guarded and only logged.
		try
		{
			AudioManager am = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
			am.unregisterMediaButtonEventReceiver(new ComponentName(parent, MediaButtonIntentReceiver.class));
		}
		catch (Exception e)
		{
			Log.e(TAG,"",e);
		}
		
		try
		{
			parent.unregisterReceiver(mintentReceiver);
		}
		catch (Exception e)
		{
			Log.e(TAG,"",e);
		}
		
		if(compass!=null)compass.unRegisterSensor();
	}
	
	private void registerListener(GPSHelper.CALLBACK_TYPE type)
	{
		// The same id is used in deleteCallback, which is how the callback is found again.
		final CallbackListener listener = new CallbackListener(type, 2222222);
		
		if (gpsManager != null) gpsManager.addCallback(listener);
	}
	
	private void unregisterListener(GPSHelper.CALLBACK_TYPE type)
	{
		if (gpsManager != null) gpsManager.deleteCallback(2222222,type);
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		Log.d(TAG, event.toString());
		// NO returns to the main GPS menu without passing the key to the superclass; every other
		// key goes to the superclass first.
		if(event == FragmentKeyboard.KeyboardEventEnum.NO)
		{
			vibrate();
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentGPSMain(R.array.garleza_gps_gps_main_menu, R.layout.layout_list_item,R.array.garleza_gps_main_menu_title), false);
		}
		else
		{
			super.handleKeyEvent(event);
			switch (event)
			{
				case FIVE:
				{
					launchOrStopNavigation();
					break;
				}
				
				case YES:
				{
					// YES toggles navigation only on row 0, the start/stop row.
					if (getIndexCursor() == 0) launchOrStopNavigation();
					break;
				}
				
				case ONE:
				{
					if (lastLocation != null)	computeAddress(lastLocation.getLatitude(),lastLocation.getLongitude());
					break;
				}
				
				case TWO:
				{
					if(!TextUtils.isEmpty(lastDescription))	talk(lastDescription,TTS_LEVEL.CRITICAL);
					break;
				}
				
				case THREE:
				{
					if (cardinalDirectionResId != -1)	launchAudioTask(TTS_TASK_ID,parent.getString(cardinalDirectionResId));
					break;
				}
				
				case STAR:
				{
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListShortcutsGPS.createInstance(parent), true);
					break;
				}
				
				case MENU:
				{
					launchContextualMenuScreen(getGlobalMenuScreen());
					break;
				}
				
				case NINE:
				{
					gpsDebugMonitor.show();
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
	}
	
	/**
	 * With GPS off, offers to enable it. Without a network, shows the two-part message from the
	 * resource array. Otherwise it opens the route context menu, whose entries depend on a ROM
	 * check in UtilityBox.
	 */
	@Override
	public FragmentScreen getGlobalMenuScreen()
	{
		final LocationManager locationManager = (LocationManager)parent.getSystemService(Context.LOCATION_SERVICE);
		final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		final FragmentScreen screen;
		if(!gpsEnabled)
		{
			screen = new FragmentScreenActivateGPS();
		}
		else if (!UtilityBox.isNetworkAvailable(parent))
		{
			final String message[]=parent.getResources().getStringArray(R.array.garleza_gps_no_network_function_unavailable);
			screen = new FragmentScreenListYesNo(message[0],message[1]);
		}
		else
		{
			int menuRes = R.array.garleza_gps_context_route_menu_vox;
			if(!UtilityBox.isGarlezaRom(parent))
			{
				menuRes = R.array.garleza_gps_context_route_menu_zoom;
			}
			screen = new FragmentContextRoute(menuRes,getAdapter().getRoadSummary(),travelMode,systemType,lastLocation);
		}
		return screen;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Touch on row 0 toggles navigation only outside blind mode.
		if (position == 0 && !isBlindMode()) launchOrStopNavigation();
	}
	
	/**
	 * Decides the spoken guidance for one fix on a background thread. It talks only through talk
	 * and cursor runnables, both of which post to the handler. lastDistInfo is updated at the end
	 * of every run, even after arrival.
	 */
	public class AddressRecover extends AsyncTask<Void, Void, Void>
	{
		private DistanceCalculator.DistanceInfo minDist;

		public AddressRecover(Context context, DistanceCalculator.DistanceInfo minDist)
		{
			this.minDist = minDist;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if(minDist != null && !isArrived )
			{
				String message="";
				Log.d(TAG, "travel_mode="+minDist.segment.travel_mode);
				// Transit steps give no distance readout; they only announce entering a step and
				// nearing its end.
				if(minDist.segment.travel_mode==KMLHandler.TRAVEL_MODE.TRANSIT)
				{
					if(lastDistInfo!=null)
					{
						Log.d(TAG, "lastDistInfo.index="+lastDistInfo.index+" lastDistInfo.desc="+lastDistInfo.segment.mDescription);
					}
					Log.d(TAG, "minDist.index="+minDist.index+" minDist.desc="+minDist.segment.mDescription);
					
					final double endDistance = getDistanceFromStep(minDist.segment,lastLocation,false);
					if(!isInRadius && endDistance < 100+lastLocation.getAccuracy())
					{
						vibrate(100);
						isInRadius=true;
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, "Close to next step"));
						// Cursor rows are the step index plus 2 for the current step and plus 3
						// for the following one; index 4 selects row 6 or 7.
						new Thread(new ChangeCursorRunnable(minDist.index+1+1+1)).start();
					}
					else if(lastDistInfo==null || lastDistInfo.index!=minDist.index)
					{
						Log.d(TAG, ">>>>>>>>>>>> Enter transit step");
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, "Enter transit"));
						isInRadius=false;
						lastDescription = getAdapter().getRoad().mPoints[minDist.index].mDescription;
						new Thread(new ChangeCursorRunnable(minDist.index+1+1)).start();
					}
					
				}
				else
				{
					// Off-itinerary limit: min(mWarnUserAccuracy + accuracy, mMaxRadius). Walking
					// with accuracy 10 gives min(35, 40) = 35; driving with accuracy 30 gives
					// min(92.5, 400) = 92.5.
					if(minDist.distance > Math.min(mWarnUserAccuracy+lastLocation.getAccuracy(),mMaxRadius))
					{
						//user too far from the itinerary
						
						if(!ignoreLastDist())
						{
							// The distance is rounded up to a multiple of 5 and then converted, so
							// imperial values are not multiples of 5.
							message =  parent.getString(R.string.garleza_gps_distance_from_itinerary, ((int) convertInMeterIfNeeded(getAroundDistance((int) minDist.distance,5)))+" "+nameOfUnit);
							talk(message,TTS_LEVEL.CRITICAL);
						}
					}
					else
					{
						TTS_LEVEL level = TTS_LEVEL.INFO;
		
						final double endDistance = getDistanceFromStep(minDist.segment,lastLocation,false);
						// 47.3 m truncates to 47, rounds up to 50, and is spoken as 50 in metric
						// or 164 in imperial.
						final int distanceToStep = (int)convertInMeterIfNeeded( getAroundDistance((int) endDistance,5));
						

						message += distanceToStep+ " " + nameOfUnit;

						if (minDist.index == getAdapter().getRoad().getPoints().length - 1)
						{
							// Last step: check whether the destination is reached
							if (endDistance < Math.min(currentRadius+lastLocation.getAccuracy(),mMaxRadius))
							{
								message = parent.getResources().getString(R.string.garleza_gps_gps_string_finish_display);
								// Arrival stops navigation and selects the row after the last
								// step.
								endReached();
								new Thread(new ChangeCursorRunnable(minDist.index+1+1+1)).start();
								level = TTS_LEVEL.CRITICAL;
							}
							else
							{
								message += " " + parent.getResources().getString(R.string.garleza_gps_from_final_dest);
								level = TTS_LEVEL.INFO;
							}
						}
						else
						{
							final double beginDistance = getDistanceFromStep(minDist.segment,lastLocation,true);
							final double min = Math.min(beginDistance, endDistance);
							// The nearer of the step's two ends decides whether the user is within
							// the alert radius.
							if (min < Math.min(currentRadius+lastLocation.getAccuracy(),mMaxRadius))
							{
								//1st time we are in radius, we update index and description
								//afterwards only when the closer end of the step changes
								
								Log.d(TAG,"AddressRecover: Is in radius="+isInRadius);
								if(lastDistInfo!=null)
								{
									Log.d(TAG, "lastDistInfo.index="+lastDistInfo.index+" minDist.index="+minDist.index);
								}
								boolean isBeginCloser = false;
								if(beginDistance<endDistance)
								{
									isBeginCloser=true;
								}
								// True when the nearer end flipped since the previous fix, from
								// beginning to end or the reverse.
								boolean closerChanged = 
									mLastCloserRadius==0 && !isBeginCloser
									|| 
									mLastCloserRadius==1 && isBeginCloser
								;
								
								if(isInRadius && !closerChanged)
								{
									// Already announced with the same nearer end, so nothing is
									// said; talk drops the empty message.
									message = "";
								}
								else
								{
									mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,"isInRadius="+isInRadius+" closerChanged="+closerChanged+" minDist.index="+minDist.index+" lastDistInfo.index="+(lastDistInfo!=null?lastDistInfo.index:"null")));
									
									// Also silent when the nearer end flipped only because the
									// step index itself changed while inside the radius.
									if(isInRadius && closerChanged && lastDistInfo != null && minDist.index != lastDistInfo.index )
									{
										message = "";
										
									}
									else
									{
										vibrate(100);
										isInRadius = true;
										
										// Announces the description of the next point, index + 1,
										// at WARNING level.
										message = " " + getAdapter().getRoad().mPoints[minDist.index+1].mDescription;
										level = TTS_LEVEL.WARNING;
										
										if(beginDistance<endDistance)
										{
											new Thread(new ChangeCursorRunnable(minDist.index+1+1)).start();
										}
										else
										{
											new Thread(new ChangeCursorRunnable(minDist.index+1+1+1)).start();
										}
										
										if(mLastCloserRadius==0 && !isBeginCloser)
										{
											Log.d(TAG, "AddressRecover: closer to end");
										}
										else if(mLastCloserRadius==1 && isBeginCloser)
										{
											Log.d(TAG, "AddressRecover: closer to begin");
										}
									}
								}
								
							}
							else
							{
								// Outside the radius the message reads like "<distance> <unit>"
								// plus the step label, which uses step number index + 2.
								message += " " + parent.getString(R.string.garleza_gps_of_step, (Integer) (minDist.index + 1 + 1));
								// && binds tighter than ||. So this runs when leaving a radius, or
								// when the step index changed; the next description is then also
								// saved for key TWO.
								if (isInRadius || lastDistInfo != null && lastDistInfo.index != minDist.index)
								{
									isInRadius = false;
									lastDescription = getAdapter().getRoad().mPoints[minDist.index+1].mDescription;
									message += " " + lastDescription;
								}
							}
							
							// Stored for the next fix's closerChanged test.
							if(beginDistance<endDistance)
								mLastCloserRadius=0;
							else
								mLastCloserRadius=1;
						}
						// INFO messages need mDistanceBetween2Talk of movement since the last
						// gated speech; WARNING and CRITICAL messages bypass the gate without
						// moving the reference point. With no reference point yet, the message is
						// spoken and the point is set.
						if (lastSpokenAddress != null && lastLocation!=null)
						{
							float[] results = new float[1];
							Location.distanceBetween(lastSpokenAddress.latitude, lastSpokenAddress.longitude,lastLocation.getLatitude(),lastLocation.getLongitude(),results);
							Log.d(TAG,"AddressRecover: distanceFromOldAddress=" + results[0]+" mDistanceBetween2Talk="+mDistanceBetween2Talk);
							debugLastDistance=results[0];
							if (debugLastDistance >= mDistanceBetween2Talk)
							{
								lastSpokenAddress = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
								talk(message,level);
							}
							else 
							{
								if(level != TTS_LEVEL.INFO)
								{
									talk(message, level);
								}
								else
								{
									Log.d(TAG, "Doesn't allowed to talk because insufficient distance");
								}
							}
						}
						else
						{
							lastSpokenAddress = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
							talk(message,level);
						}
					}
				}
			}
			lastDistInfo = minDist;
			return null;
		}
		
		/**
		 * Distance in metres from the fix to the segment's start (begin true) or end; only
		 * results[0] is read.
		 */
		private double getDistanceFromStep(Segment seg,Location locPoint,boolean begin)
		{
			double res;
			if (begin)
			{
				
				float[] results = new float[128];
				Location.distanceBetween(locPoint.getLatitude(), locPoint.getLongitude(), seg.mLatitude, seg.mLongitude,results);
				Log.d(TAG, "getDistanceFromStep begin=true Location.distance="+results[0]);
				res = (double) results[0];
			}
			else
			{
				float[] results = new float[128];
				Location.distanceBetween(locPoint.getLatitude(), locPoint.getLongitude(), seg.mLatitudeEnd, seg.mLongitudeEnd,results);
				Log.d(TAG, "getDistanceFromStep begin=false Location.distance="+results[0]);
				res = (double) results[0];
			}
			return res;
		}
		
		/**
		 * Rounds up to the next multiple of precision: 47 becomes 50 and 50 stays 50.
		 */
		private int getAroundDistance(final int dist, final int precision)
		{
			int cpt = dist;
			while (cpt % precision !=0) cpt++;
			return cpt;
		}
	}
	
	private double convertInMeterIfNeeded(final double distance)
	{
		// meters to feet
		if (!"metric".equals(systemType))	
			return distance * 3.28084;
		return distance;
	}
	
	/**
	 * Stops navigation and switches the label back to start; the state is not restored by the
	 * shown code.
	 */
	private void endReached()
	{
		isArrived = true;
		isNavigationActivated=false;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_STATE,Integer.valueOf(R.string.garleza_gps_start_nav)));
	}
	
	/**
	 * Starting requires Wi-Fi. When it is off, a confirmation screen enables it and starts
	 * navigation only on yes. Starting sets the stop label, selects the first step with
	 * instructions and stores the first point's description for key TWO. Stopping changes only the
	 * label and the flag.
	 */
	private void launchOrStopNavigation()
	{
		final WifiManager wifiManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
		if(!isNavigationActivated)
		{
			if(!wifiManager.isWifiEnabled())
			{
				final String[] message = getResources().getStringArray(R.array.garleza_gps_gps_wifi_confirm_message);
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(message[0],message[1], new Runnable()
				{
					@Override
					public void run()
					{
						wifiManager.setWifiEnabled(true);
						isNavigationActivated=true;
						mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_STATE,Integer.valueOf(R.string.garleza_gps_stop_nav)));
						new Thread(new ChangeCursorRunnable(MSG_UPDATE_CURSOR)).start();
						lastDescription = getAdapter().getRoad().mPoints[0].mDescription;
					}
				}));
			}
			else
			{
				isNavigationActivated=true;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_STATE,Integer.valueOf(R.string.garleza_gps_stop_nav)));
				new Thread(new ChangeCursorRunnable(MSG_UPDATE_CURSOR)).start();
				lastDescription = getAdapter().getRoad().mPoints[0].mDescription;
			}
		}
		else
		{
			mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_STATE,Integer.valueOf(R.string.garleza_gps_start_nav)));
			isNavigationActivated = false;
		}
	}

	@Override
	public boolean setDividerVisible()
	{ 	
		return true;
	}
	
	@Override
	public RouteAdapter getAdapter()
	{ 	
		// Narrows the superclass adapter to RouteAdapter, the type passed to the constructor.
		return (RouteAdapter)super.getAdapter();
	}
	
}

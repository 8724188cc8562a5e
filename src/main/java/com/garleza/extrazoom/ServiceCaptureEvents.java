/*
 * An accessibility service that watches UI events, binds to ServiceMovingStuff (the floating
 * overlay) and gets the overlay's tap and long-press callbacks through a binder listener. When the
 * overlay is tapped, it passes the active window's node tree to SharedInformation, hides the
 * overlay and opens ShowTextActivity. A repeating task, and each event processed while bound with
 * no conflict, replay a pending click that SharedInformation holds on the current window. While
 * another enabled service can request touch exploration, the overlay is hidden and a conflict
 * message is shown once per conflict. onCreate binds on API 19 and above, onServiceConnected
 * registers the listener and shows the overlay, and exit() undoes both and sets exiting so that no
 * rebind follows.
 */
package com.garleza.extrazoom;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedVerySimpleTask;

import java.util.ArrayList;
import java.util.List;

public class ServiceCaptureEvents extends AccessibilityService implements ServiceConnection
{
	/**
	 * Scheduled through ThreadManager in onCreate and cancelled in exit(); each run replays any
	 * pending click.
	 */
	class TaskCheckClick extends ThreadedVerySimpleTask
	{
		@Override
		protected void doVerySimpleAction()
		{
			clickOnSelectElement();
		}

	}

	/**
	 * Listener object handed to the overlay service, which forwards its tap and long-press reports
	 * to the outer service.
	 */
	class EventManager extends IServiceMovingStuffListener.Stub
	{

		/** Reference to outer class. */
		private ServiceCaptureEvents serviceCaptureEvents = ServiceCaptureEvents.this;

		@Override
		public void clickedOnMovingStuff() throws RemoteException
		{
			serviceCaptureEvents.doClickOnMovingStuff();
		}

		@Override
		public void longClickedOnMovingStuff(int x, int y, int width, int height) throws RemoteException
		{
			serviceCaptureEvents.doLongClickOnMovingStuff(x, y, width, height);
		}

	}

	private static final String TAG = ServiceCaptureEvents.class.getSimpleName();
	private SharedInformation sharedInformation;
	private IServiceMovingStuff serviceMovingStuff;
	/**
	 * Set by exit() so that onServiceDisconnected stops rebinding while the service shuts down.
	 */
	private boolean exiting = false;

	/**
	 * Task id returned by repeatThread; exit() needs it to cancel the repeating task.
	 */
	private int taskCheckClick;

	private final EventManager eventManager = new EventManager();

	/**
	 * With no active window the root is null and nothing happens. The overlay is hidden before the
	 * activity opens, and any failure to hide it, including a null binding, is swallowed so that
	 * the activity still starts. FLAG_ACTIVITY_NEW_TASK is needed because a service is not an
	 * activity context.
	 */
	void doClickOnMovingStuff()
	{
		AccessibilityNodeInfo accessibilityNodeInfo = getRootInActiveWindow();
		if (accessibilityNodeInfo != null)
		{
			sharedInformation.sendText(this, accessibilityNodeInfo);
			try
			{
				serviceMovingStuff.stopMoving();
			}
			catch (Exception e)
			{
			}
			Intent intent = new Intent(this, ShowTextActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Same flow as a tap, but the overlay's position and size are passed to SharedInformation
	 * along with the root.
	 */
	void doLongClickOnMovingStuff(int x, int y, int width, int height)
	{
		AccessibilityNodeInfo accessibilityNodeInfo = getRootInActiveWindow();
		if (accessibilityNodeInfo != null)
		{
			sharedInformation.sendText(this, accessibilityNodeInfo, x, y, width, height);
			try
			{
				serviceMovingStuff.stopMoving();
			}
			catch (Exception e)
			{
			}
			Intent intent = new Intent(this, ShowTextActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate()
	{
		// Registered before anything else and unregistered in exit().
		ThreadManager.THREAD_MANAGER.registerService(this);
		super.onCreate();
		Log.d(TAG, "onCreate : ");
		sharedInformation = new SharedInformation(this);

		taskCheckClick = ThreadManager.THREAD_MANAGER
				.repeatThread(new TaskCheckClick(), null, 1024, 1024);

		boolean isFirstStart = sharedInformation.isFirstStart();

		// On first start, the overlay settings that readMovingStuff returns are written straight
		// back to storage.
		if (isFirstStart)
		{
			MovingStuff movingStuff = sharedInformation.readMovingStuff();
			sharedInformation.storeMovingStuff(movingStuff);
		}

		// Below API 19, the error activity is shown only on first start, and the service always
		// tears itself down and stops.
		if (Build.VERSION.SDK_INT < 19)
		{
			if (isFirstStart)
			{
				Intent launchErrorMessageIntent = new Intent(getBaseContext(),
						ExtraZoomErrorKitkatRequiredActivity.class);
				getBaseContext().startActivity(launchErrorMessageIntent);
			}

			exit();
			stopSelf();
		}
		else
		{
			// Cleared so that the first conflict detected after creation shows its message.
			isOnConflictWithAccessibility = false;
			Intent intent = new Intent(this, ServiceMovingStuff.class);
			bindService(intent, this, Context.BIND_AUTO_CREATE);

		}
	}

	/**
	 * True while a conflicting service is enabled; showing the message only on a false-to-true
	 * change keeps it from reopening on every event.
	 */
	private boolean isOnConflictWithAccessibility;

	/**
	 * Collects enabled services whose capabilities include touch-exploration requests. An empty
	 * list means there is no conflict.
	 */
	private List<AccessibilityServiceInfo> listOfOtherAccessibilityServiceInConflict()
	{

		List<AccessibilityServiceInfo> conflictList = new ArrayList<AccessibilityServiceInfo>();

		AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

		List<AccessibilityServiceInfo> accessibilityServiceInfoList = accessibilityManager
				.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		// keep only the enabled services that can request touch exploration
		for (AccessibilityServiceInfo accessibilityServiceInfo : accessibilityServiceInfoList)
		{
			if ((accessibilityServiceInfo != null)
					&& ((accessibilityServiceInfo.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_REQUEST_TOUCH_EXPLORATION) != 0))
			{
				conflictList.add(accessibilityServiceInfo);
			}
		}
		return conflictList;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		if (event != null)
		{
			int type = event.getEventType();
			CharSequence packageName = event.getPackageName();
			String packageNameString = packageName != null ? packageName.toString() : "";

			boolean validatedEvent = false;
			try
			{
				// An event counts as validated when the overlay is shown, or when no binding
				// exists yet. If the call throws, the package decides instead: events from system
				// UI or from packages with the app's own prefix are not validated.
				validatedEvent = serviceMovingStuff != null ? serviceMovingStuff.isMoving() : true;
			}
			catch (Exception e)
			{
				validatedEvent = !"com.android.systemui".equals(packageNameString)
						&& !packageNameString.startsWith("com.garleza");

			}

			// Queried on every event, so enabling or disabling another service takes effect on the
			// next event.
			List<AccessibilityServiceInfo> list = listOfOtherAccessibilityServiceInConflict();

			if (!list.isEmpty())
			{
				if (serviceMovingStuff != null)
				{
					try
					{
						serviceMovingStuff.stopMoving();
					}
					catch (RemoteException e)
					{
					}
				}

				// Window in front
				if (!isOnConflictWithAccessibility)
				{
					showConflictMessage(list);
				}

				isOnConflictWithAccessibility = true;
			}
			else
			{
				isOnConflictWithAccessibility = false;

				// A tap on an editable field, with the event validated and the preferred IME not
				// default, opens the yes/no prompt. The preference defaults to true and is set
				// false only when the user answers no.
				if (type == AccessibilityEvent.TYPE_VIEW_CLICKED)
				{
					AccessibilityNodeInfo accessibilityNodeInfo = event.getSource();

					if (validatedEvent && UtilAccessibilityNodeInfo.isEditable(this, accessibilityNodeInfo)
							&& !UtilityBox.isClariaDefaultIme(this))
					{
						boolean askGarlezaIME = sharedInformation.getPreference("askGarlezaIME", true);

						if (askGarlezaIME)
						{
							askUseGarlezaIME();
						}
					}
				}

				if (serviceMovingStuff != null)
				{
					// When a window appears, the app's own packages hide the overlay and any other
					// package shows it. System UI windows change nothing.
					if ((event != null)
							&& ((type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) && !"com.android.systemui"
									.equals(packageNameString)))
					{
						try
						{
							if (packageNameString.startsWith("com.garleza"))
							{
								serviceMovingStuff.stopMoving();
							}
							else
							{
								serviceMovingStuff.startMoving();
							}
						}
						catch (RemoteException e)
						{
						}
					}

					// Replays the pending click after every event that is processed while bound
					// and without a conflict.
					clickOnSelectElement();
				}
			}
		}
	}

	private void showConflictMessage(List<AccessibilityServiceInfo> list)
	{
		ExtraZoomConflictMessageActivity.callExtraZoomConflictMessageActivity(this, list);
	}

	/**
	 * The answer comes back as a start intent to this same service. The fixed request code with
	 * FLAG_UPDATE_CURRENT reuses a single PendingIntent, and message id 1 matches the case handled
	 * in onStartCommand.
	 */
	private void askUseGarlezaIME()
	{
		Intent intentYesNo = new Intent(this, ServiceCaptureEvents.class);
		PendingIntent pendingIntentYesNo = PendingIntent.getService(this, 42, intentYesNo,
				PendingIntent.FLAG_UPDATE_CURRENT);

		ExtraZoomYesNoActivity.callExtraZoomYesNoActivity(1, this, R.string.garlezaExtraZoomIMEQuestion,
				pendingIntentYesNo);
	}

	private void launchImeWizardSetupActivity()
	{
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.garleza.main", "com.garleza.ime.ImeWizardSetupActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Reached from onInterrupt, onUnbind and onDestroy, so it can run more than once; after the
	 * first run serviceMovingStuff is null, so unbindService is not repeated. The overlay is
	 * stopped and the listener removed before unbinding, while the binder is still usable.
	 */
	private void exit()
	{
		Log.d(TAG, "exit : ENTER");
		ThreadManager.THREAD_MANAGER.cancelTask(taskCheckClick);
		ThreadManager.THREAD_MANAGER.unregisterService(this);
		exiting = true;
		if (serviceMovingStuff != null)
		{
			try
			{
				serviceMovingStuff.stopMoving();
				serviceMovingStuff.unregisterServiceMovingStuffListener(eventManager);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Issue while stop moving", e);
			}
			unbindService(this);
		}
		serviceMovingStuff = null;
		Log.d(TAG, "exit : EXIT");
	}

	@Override
	public void onInterrupt()
	{
		exit();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		exit();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		exit();
		super.onDestroy();
	}

	/**
	 * The raw binder is wrapped first; the listener is registered before the overlay is shown, so
	 * that the first tap is not lost. Then any pending click is replayed.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.d(TAG, "onServiceConnected : ");
		serviceMovingStuff = IServiceMovingStuff.Stub.asInterface(service);
		try
		{
			serviceMovingStuff.registerServiceMovingStuffListener(eventManager);
			serviceMovingStuff.startMoving();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Issue while get moving", e);
		}

		clickOnSelectElement();
	}

	/**
	 * obtainClicked resolves the pending target against the current root. If a direct click fails
	 * and the target sits in a list (index >= 0), the nearest list ancestor's child at that index
	 * is clicked; for example, index 2 under a 5-child list clicks child 2, while under a 2-child
	 * list nothing is clicked. Otherwise the nearest clickable ancestor is clicked. The
	 * information is cleared after any attempt so the next tick does not repeat it.
	 */
	void clickOnSelectElement()
	{
		Pair<AccessibilityNodeInfo, NodeInformation> pair = sharedInformation
				.obtainClicked(getRootInActiveWindow());

		if ((pair != null) && (pair.first != null))
		{
			boolean succeed = pair.first.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			if (!succeed)
			{
				int index = pair.second.getInsideListIndex();
				if (index >= 0)
				{
					AccessibilityNodeInfo parent = pair.first.getParent();
					while ((parent != null) && !UtilAccessibilityNodeInfo.isList(this, parent))
					{
						parent = parent.getParent();
					}

					if ((parent != null) && (index < parent.getChildCount()))
					{
						AccessibilityNodeInfo child = parent.getChild(index);
						if (child != null)
						{
							child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
						}
					}
				}
				else
				{
					AccessibilityNodeInfo parent = pair.first.getParent();
					while ((parent != null) && !UtilAccessibilityNodeInfo.isClickable(parent))
					{
						parent = parent.getParent();
					}

					if (parent != null)
					{
						parent.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					}
				}
			}

			sharedInformation.clearInformation();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// On an unexpected disconnect the binding is dropped and re-established, unless exit() is
		// running.
		Log.d(TAG, "onServiceDisconnected : " + exiting);
		serviceMovingStuff = null;
		if (!exiting)
		{
			Intent intent = new Intent(this, ServiceMovingStuff.class);
			bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Handles the yes/no answer. A missing answer counts as yes, which opens the IME setup wizard;
	 * no stores false so the prompt is not asked again. Other message ids are ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			int messageID = intent.getIntExtra("com.garleza.extra.ExtraZoomMessageID", 0);
			switch (messageID)
			{
			case 1:
				boolean yes = intent.getBooleanExtra("com.garleza.extra.ExtraZoomAnswer", true);
				if (yes)
				{
					launchImeWizardSetupActivity();
				}
				else
				{
					sharedInformation.setPreference("askGarlezaIME", false);
				}
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}

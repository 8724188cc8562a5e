/*
 * Shows the node hierarchy stored by SharedInformation in an ElementFragment, and can step aside
 * while a screenshot is taken. Node data is read again from the text file on each intent, after
 * fragment setup, on resume and after a screenshot, and then reaches the fragment through the
 * handler. The screenshot flow is message 2, which records this task and moves it back; then
 * message 3 after 2048 ms, which requests the capture; then, on success, message 4 after 1024 ms,
 * which brings the task forward and reloads.
 */
package com.garleza.extrazoom;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garleza.SkeletonActivity;
import com.garleza.extrazoom.fragments.ElementFragment;
import com.garleza.screenshot.ScreenShotCallback;
import com.garleza.utilities.Debug;

import java.util.List;

public class ShowTextActivity extends SkeletonActivity implements ScreenShotCallback {
	/**
	 * Created in a field initializer, this handler uses the looper of the thread that constructs
	 * the activity.
	 */
	private final EventManager eventManager = new EventManager();
	private ElementFragment elementFragment;
	private SharedInformation sharedInformation;
	private int task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		receiveIntent(getIntent());
	}
	
	class EventManager extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				ShowTextActivity.this.doSetNode((NodeInformation)msg.obj);
				break;
			case 2:
				ShowTextActivity.this.screenshot();
				break;
			case 3:
				ShowTextActivity.this.takeScreenShot();
				break;
			case 4:
				ShowTextActivity.this.reshow();
				break;
			}
		}
	}
	
	void doSetNode(NodeInformation node) {
		elementFragment.parse(node);
	}
	/**
	 * Stores the id of the first of up to 16 running tasks whose top activity is this one, or -1
	 * when none matches, so reshow only moves a known task forward. The delay gives the move to
	 * back time to finish before the capture.
	 */
	void screenshot() {
		task = -1;
		ComponentName componentName = getComponentName();
		
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTasks = am.getRunningTasks(16);
		RunningTaskInfo topTask = null; 
		for (RunningTaskInfo runningTaskInfo : runningTasks) {
			if (componentName.equals(runningTaskInfo.topActivity)) {
				topTask = runningTaskInfo;
				break;
			}
		}
		if (topTask != null) task = topTask.id;
		moveTaskToBack(true);
		eventManager.sendMessageDelayed(eventManager.obtainMessage(3), 2048);

	}
	void takeScreenShot() {
		sharedInformation.screenShot(this, this);
	}
	@Override
	public String getTrackedAppName() {
		return "ExtraZoom";
	}

	@Override
	protected void onNewIntent(Intent intent) {
		receiveIntent(intent);
		super.onNewIntent(intent);
	}
	private void receiveIntent(Intent intent) {
		if (sharedInformation == null) sharedInformation = new SharedInformation(this);
		getNode();
	}	
	/**
	 * Returns early until initializeContentFragments has created the fragment, which is why that
	 * method calls getNode again. Parsing runs later through message 1.
	 */
	private void getNode() {
		Debug.println("ENTER");
		if (elementFragment == null) {
			Debug.println("EXIT 1");
			return;
		}
		if (sharedInformation == null) sharedInformation = new SharedInformation(this);
		NodeInformation text = sharedInformation.getText();
		if (text != null) setNode(text);
		Debug.println("EXIT 2");
	}
	public void setNode(NodeInformation node) {
		eventManager.sendMessage(eventManager.obtainMessage(1, node));
	}
	@Override
	public void initializeContentFragments() {
		elementFragment = new ElementFragment(this);
		setupFragments(elementFragment);
		getNode();
	}
	@Override
	protected void onDestroy() {
		// Constructing an instance has no effect beyond opening the files and preferences; nothing
		// is kept.
		new SharedInformation(this);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		new SharedInformation(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		getNode();
	}

	
	
	
	
	@Override
	public void screenShotTaken(String filelocation) {
		Debug.println("SCREEN_SHOT : ", filelocation);
		sharedInformation.screenShotTaken();
		eventManager.sendMessageDelayed(eventManager.obtainMessage(4), 1024);
	}

	@Override
	public void screenShotFailed(String filelocation, String errorMessage) {
		Debug.println("SCREEN_SHOT : ", filelocation, " : ", errorMessage);
		reshow();
	}
	private void reshow() {
		// A task of -1 means no matching task was found, so only the node data is reloaded.
		if (task >= 0) {
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			am.moveTaskToFront(task, 0);
		}
		getNode();
	}
}

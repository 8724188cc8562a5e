/*
 * Asks a yes/no question whose text is a string resource and returns the answer through a
 * caller-supplied PendingIntent. The launcher packs the message id, resource id and callback into
 * extras, and receiveIntent reads them before the superclass's onCreate or onNewIntent. A delayed
 * -42 message fills in the fragment's text, retrying every 512 ms. validateQuestion and
 * rejectQuestion are public and the activity passes itself to the fragment; either one sends the
 * answer.
 */
package com.garleza.extrazoom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.garleza.SkeletonActivity;
import com.garleza.extrazoom.fragments.ExtraZoomYesNoFragment;
import com.garleza.utilities.Debug;

public class ExtraZoomYesNoActivity extends SkeletonActivity {

	private ExtraZoomYesNoFragment extraZoomYesNoFragment;
	private int resourceToDisplay;
	/**
	 * Copied into the answer intent so each answer carries the id it was asked with.
	 */
	private int messageID;
	private PendingIntent toAnswer;

	public static void callExtraZoomYesNoActivity(int messageID, Context context, int resourceToDisplay, PendingIntent callback) {
		Intent intent = new Intent(context, ExtraZoomYesNoActivity.class);
		intent.putExtra("com.garleza.extra.ExtraZoomMessageID", messageID);
		intent.putExtra("com.garleza.extra.ExtraZoomResourceToShow", resourceToDisplay);
		intent.putExtra("com.garleza.extra.ExtraZoomCallback", callback);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public void onCreate(Bundle savedInstanceState) {
		receiveIntent(getIntent());
		super.onCreate(savedInstanceState);
	}
	protected void onNewIntent(Intent intent) {
		receiveIntent(intent);
		super.onNewIntent(intent);
	}

	private void receiveIntent(Intent intent) {
		if (intent == null) {
			 finish();
		}
		// 0 is what getIntExtra returns when the extra is absent, and that case asks the activity
		// to finish.
		resourceToDisplay = intent.getIntExtra("com.garleza.extra.ExtraZoomResourceToShow", 0);
		if (resourceToDisplay == 0) {
			finish();
		}
		this.messageID = intent.getIntExtra("com.garleza.extra.ExtraZoomMessageID", 0);
		this.toAnswer = intent.getParcelableExtra("com.garleza.extra.ExtraZoomCallback");
	}

    public void initializeContentFragments() {
		Debug.println("Init");
		extraZoomYesNoFragment = new ExtraZoomYesNoFragment(this);
		setupFragments(extraZoomYesNoFragment);
		// -42: set the text once the fragment is ready
		postDelayedMessage(-42, 1024L);
	}

	@Override
	public String getTrackedAppName() {
		return "ExtraZoom";
	}
	
	/**
	 * The intent sent adds the message id and the boolean answer as fill-in extras to the
	 * callback's own intent. The activity finishes only when send succeeds; otherwise it logs the
	 * error and stays open.
	 */
	private void sendAnswer(boolean answer) {
		Intent intent = new Intent();
		intent.putExtra("com.garleza.extra.ExtraZoomMessageID", this.messageID);
		intent.putExtra("com.garleza.extra.ExtraZoomAnswer", answer);
		try {
			toAnswer.send(this, 0, intent);
			finish();
		} catch (Exception e) {
			Debug.printException(e, "Failed to send the answer");
		}
	}
	public void validateQuestion() {
		sendAnswer(true);
	}

	public void rejectQuestion() {
		sendAnswer(false);
	}
	
    /**
     * On -42 the resource id is resolved to its string, and the message is re-posted after 512 ms
     * until the fragment accepts it.
     */
    public void handleMessage(Message msg) {
    	switch(msg.what){
		case -42:
			try {
				Debug.println("Set text");
				extraZoomYesNoFragment.setTextContent(getResources().getString(resourceToDisplay));
			}
			catch (Exception e) {
				Debug.printException(e, "Failed to set text now, restart later");
				postDelayedMessage(-42, 512L);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}

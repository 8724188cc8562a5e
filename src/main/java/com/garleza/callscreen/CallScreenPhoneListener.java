/*
 * Passes each call state change from the telephony framework, with its state code and incoming
 * number, to the listener given at construction; with a null listener the events are dropped.
 */
package com.garleza.callscreen;

import android.telephony.PhoneStateListener;

public class CallScreenPhoneListener extends PhoneStateListener
{
	private final ICallScreenListener callerServiceCommunication;
	
	public CallScreenPhoneListener(ICallScreenListener callerServiceCommunication)
	{
		this.callerServiceCommunication = callerServiceCommunication;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		if(callerServiceCommunication != null)
		{
			callerServiceCommunication.onCallStateChanged(state, incomingNumber);
		}
	}
}

/*
 * Callback that receives a telephony call state code and the incoming number.
 */
package com.garleza.callscreen;

public interface ICallScreenListener
{
    public void onCallStateChanged( int state, String incomingNumber );
}

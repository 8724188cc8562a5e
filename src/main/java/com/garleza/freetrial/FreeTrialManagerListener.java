package com.garleza.freetrial;

import android.content.Intent;

/**
 * Listener to get the result of a FreeTrialManager operation
 */
public interface FreeTrialManagerListener {

    /**
     * All went fine!
     */
    void onFreeTrialActivated();

    /**
     * Something went wrong
     * @param resultCode Cause of the error
     * @param resolveIntent Intent to resolve the issue. Can be null
     */
    void onFreeTrialError(int resultCode, Intent resolveIntent);
}

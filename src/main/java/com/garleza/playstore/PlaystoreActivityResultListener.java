/*
 * Callback for an activity result's request code, result code and data.
 */
package com.garleza.playstore;

import android.content.Intent;

public interface PlaystoreActivityResultListener {
	public void onPlaystoreActivityResult(int requestCode, int resultCode, Intent data);
}

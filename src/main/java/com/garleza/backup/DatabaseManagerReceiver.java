/*
 * An abstract BroadcastReceiver with no members of its own; subclasses supply onReceive.
 */
package com.garleza.backup;

import android.content.BroadcastReceiver;

public abstract class DatabaseManagerReceiver extends BroadcastReceiver
{
}

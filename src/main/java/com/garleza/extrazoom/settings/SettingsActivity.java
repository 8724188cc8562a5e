package com.garleza.extrazoom.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.extrazoom.IServiceMovingStuff;
import com.garleza.extrazoom.R;
import com.garleza.extrazoom.ServiceMovingStuff;
import com.garleza.extrazoom.settings.fragments.FragmentSettings;

/**
 * Activity that contains the service-settings configuration mechanisms for
 * ExtraZoom.
 */
public class SettingsActivity extends Activity implements ServiceConnection // NO_UCD
{
	/**
	 * IPC object to communicate with the service to update the moving stuff
	 * configured in this activity.
	 */
	private IServiceMovingStuff serviceMovingStuff;

	/**
	 * Whether the bind request to the service was accepted.
	 */
	private boolean serviceBound;

	/**
	 * Add a fragment to this activity, which occupies the entire screen and is
	 * then changed as part of the back stack.
	 * 
	 * @param fragment
	 *            Fragment to add.
	 */
	public void addFragment(final Fragment fragment)
	{
		// This fragment is not put on the back stack, so it stays as the base fragment under later
		// replacements.
		final FragmentManager fm = getFragmentManager();
		FragmentTransaction ft;

		// Add the fragment to the container layout
		ft = fm.beginTransaction();
		ft.add(R.id.garlezaExtraZoomSettingsMainFragmentContainer, fragment, fragment.toString());
		ft.commit();
	}

	/**
	 * Replace the current fragment with the specified fragment, adding the
	 * previous element to the back stack.
	 * 
	 * @param fragment
	 *            New fragment to be added to the activity.
	 */
	public void replaceFragment(final Fragment fragment)
	{
		replaceFragment(fragment, false);
	}

	/**
	 * Replace the current fragment with the specified fragment, cleaning up the
	 * back stack when requested.
	 * 
	 * @param fragment
	 *            New fragment to be added to the activity.
	 * @param clearStack
	 *            Boolean to indicate whether to clear the stack in order to add
	 *            the new fragment.
	 */
	public void replaceFragment(final Fragment fragment, final boolean clearStack)
	{
		final FragmentManager fm = getFragmentManager();
		FragmentTransaction ft;

		// Add the fragment to the container layout
		ft = fm.beginTransaction();

		if (clearStack)
		{
			// The count is read once because each pop shrinks it. Popping immediately empties the
			// stack before the replace is committed.
			final int backStackEntryCount = fm.getBackStackEntryCount();

			for (int i = 0; i < backStackEntryCount; ++i)
				fm.popBackStackImmediate();
		}

		ft.replace(R.id.garlezaExtraZoomSettingsMainFragmentContainer, fragment, fragment.toString());

		// After clearing, the new fragment becomes the base entry, with nothing to go back to.
		if (!clearStack)
			ft.addToBackStack(fragment.toString());

		ft.commit();
	}

	/**
	 * Perform some initialization.
	 * 
	 * @param savedInstanceState
	 *            Persistent information from previous activations.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = new Intent(this, ServiceMovingStuff.class);

		// Binding completes asynchronously, so serviceMovingStuff stays null until
		// onServiceConnected runs, and every use must check for null.
		serviceBound = bindService(intent, this, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.garleza_extra_zoom_settings_main_view);
		addFragment(new FragmentSettings());
	}

	/**
	 * When there is some kind of dialog, set a grey background to avoid
	 * interference with the dialog.
	 */
	public void setGreyBackground()
	{
		// Opaque light grey (alpha ff).
		findViewById(R.id.garlezaExtraZoomSettingsMainFragmentContainer).setBackgroundColor(0xffcccccc);
	}

	/**
	 * Restores normal background after a dialog.
	 */
	public void setNormalBackground()
	{
		findViewById(R.id.garlezaExtraZoomSettingsMainFragmentContainer).setBackground(null);
	}

	/**
	 * Close the current fragment and take the user to the fragment prior to the
	 * current one.
	 */
	public void finishFragment()
	{
		// This is asynchronous; with an empty back stack nothing is popped.
		getFragmentManager().popBackStack();
	}

	/**
	 * Assign the connection to IServiceMovingStuff IPC (Inter Process
	 * Communication) to allow communication between the configuration activity
	 * and the service.
	 * 
	 * @param name
	 *            The class name of the connected service.
	 * @param service
	 *            A token that identifies the connection.
	 */
	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service)
	{
		serviceMovingStuff = IServiceMovingStuff.Stub.asInterface(service);
	}

	/**
	 * Update the service property when disconnected.
	 * 
	 * @param name
	 *            The class name of the service, the connection to its name.
	 */
	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		// Null marks that no service calls can be made.
		serviceMovingStuff = null;
	}

	/**
	 * Clean up resources used in the activity.
	 */
	@Override
	protected void onDestroy()
	{
		if (serviceBound)
		{
			unbindService(this);
			serviceBound = false;
		}

		super.onDestroy();
	}

	/**
	 * Commands the service to refresh the moving stuff that are currently
	 * stored.
	 */
	public void refreshServiceMovingStuff()
	{
		// Does nothing while not connected. A RemoteException is only printed, so a refresh can be
		// lost without notice.
		if (serviceMovingStuff != null)
		{
			try
			{
				serviceMovingStuff.refreshMovingStuff();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
}

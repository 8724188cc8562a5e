package com.garleza.extrazoom.settings.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.settings.SettingsActivity;
import com.garleza.extrazoom.settings.fragments.FragmentSettings;

/**
 * Dialog that manages the confirmation to restore the default configuration
 * settings for the moving stuff.
 */
public class RestoreDefaultConfigurationDialog implements DialogInterface.OnClickListener
{
	/**
	 * The activity must be a SettingsActivity, since the positive button casts it.
	 */
	private Activity activity;
	private RestoreDefaultConfigurationListener listener;

	/**
	 * Class constructor.
	 * 
	 * @param activity
	 *            Activity that calls the dialog.
	 * @param listener
	 *            Listener object for dialog events.
	 */
	public RestoreDefaultConfigurationDialog(final Activity activity, final RestoreDefaultConfigurationListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Shows a dialog asking to confirm restoring the default configuration.
	 * 
	 * @param activity
	 *            Activity that calls the dialog.
	 * @param listener
	 *            Listener object for dialog events.
	 */
	public static void show(final Activity activity, final RestoreDefaultConfigurationListener listener)
	{
		// One instance handles both buttons.
		RestoreDefaultConfigurationDialog restoreDefaultConfigurationDialog = new RestoreDefaultConfigurationDialog(activity, listener);

		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.garlezaExtraZoomDefaultConfigurationTitle))
				.setMessage(activity.getString(R.string.garlezaExtraZoomDefaultConfigurationText)).setPositiveButton(android.R.string.yes, restoreDefaultConfigurationDialog).setNegativeButton(android.R.string.no, restoreDefaultConfigurationDialog)
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Method that is called when a dialog button is clicked.
	 * 
	 * @param dialog
	 *            The dialog that received the click.
	 * @param which
	 *            The button that was clicked (such as
	 *            {@link DialogInterface#BUTTON_POSITIVE}) or the position of the
	 *            selected element in the list.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// Only the positive button acts; the negative one just lets the dialog close.
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			// YES button
			SharedInformation sharedInformation = new SharedInformation(this.activity);
			// Defaults are applied to the stored object and saved before the service is told to
			// refresh, so the service reads the new values.
			MovingStuff movingStuff = sharedInformation.readMovingStuff();

			// Write the changes
			movingStuff.setDefaultConfiguration(this.activity);
			sharedInformation.storeMovingStuff(movingStuff);

			// Reload the settings fragment
			((SettingsActivity) this.activity).replaceFragment(new FragmentSettings(), true);
			((SettingsActivity) this.activity).refreshServiceMovingStuff();
			break;
		}
	}

	/**
	 * Listener for user events.
	 */
	public interface RestoreDefaultConfigurationListener
	{
	}
}

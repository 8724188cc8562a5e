/*
 * Chooses and shows the first messaging screen from how the activity was launched and from the
 * saved view mode. initializeContentFragments runs first: it initialises the recipient cache and
 * resets a temporary preference. On the builds the check below selects, it reads the system
 * default SMS app setting and, if another package is the default, shows a yes/no warning before
 * going on. Launches with SENDTO, SEND_SMS or LAUNCH_SMS_ON_FILE_ATTACHMENT set status_from to
 * OTHER and open a compose or recipient screen; other launches open the thread list or the message
 * box. launchSetupFirstScreen installs that screen as the root, while launchFirstScreen pushes it
 * from a parent screen.
 */
package com.garleza.sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.SmsBoxAdapter;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.FragmentMessageBox;
import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.fragments.conversations.FragmentListThreads;
import com.garleza.sms.imported.data.RecipientIdCache;
import com.garleza.sms.utilities.ActivityOnStopListener;
import com.garleza.sms.utilities.ConversationUtils;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that represents the sms screen for Garleza Messaging
 */
public class GarlezaSms extends SkeletonActivity {

	/**
	 * Tells whether the activity opened on its own message list (SMS) or to serve an external send
	 * request (OTHER); read through getStatus_from.
	 */
	public enum FROM {
		SMS,
		OTHER
	}
	
	/**
	 * Stays SMS unless one of the three send actions launched the activity, in which case it
	 * becomes OTHER before any screen is created.
	 */
	private FROM status_from = FROM.SMS;
	
	public FROM getStatus_from() {
		return status_from;
	}

    @Override
    public String getTrackedAppName() {
        return "SMS/MMS";
    }

	/**
	 * Sets up the first screen, warning first when this app is not the default SMS application
	 */
	@Override
	public void initializeContentFragments() {

		RecipientIdCache.init(this);

		SharedPreferences.Editor ed = getSharedPreferences("sms_preferences", MODE_PRIVATE)
				.edit();
		// Resets pref_temp_mode to 0 on every entry; commit writes synchronously, so screens
		// created below already read 0.
		ed.putInt("pref_temp_mode", 0).commit();

		// The default-app check only applies on a Garleza ROM that is not the Claria Zoom Play
		// Store build.
		if(UtilityBox.isGarlezaRom(this) && !UtilityBox.isClariaZoomPlaystore(this)) {
            String defaultSmsApplication = Settings.Secure.getString(getContentResolver(), "sms_default_application");
            // A null setting is treated like this package being the default, so the warning is
            // skipped and the normal first screen is installed.
            if (defaultSmsApplication == null || defaultSmsApplication.equals(getPackageName())) {
                launchSetupFirstScreen();
            } else {
                // Elements 0 and 1 of the warning array are passed as the screen's two strings,
                // each with $app_name replaced by the app's name.
                setupFragments(new FragmentScreenScrollYesNo(
                        getResources().getStringArray(R.array.garleza_sms_warning_not_default_sms_app)[0]
                                .replace("$app_name", getString(R.string.garleza_sms_app_name)),
                        getResources().getStringArray(R.array.garleza_sms_warning_not_default_sms_app)[1]
                                .replace("$app_name", getString(R.string.garleza_sms_app_name))) {
                    @Override
                    public void yesAction() {
                        Intent intent = GarlezaSms.this.getIntent();
                        // After a yes on the warning, an external send request simply closes the
                        // activity; any other launch pushes the normal first screen from this
                        // warning screen.
                        if (intent != null && intent.getAction() != null &&
                                (intent.getAction().equals("android.intent.action.SENDTO") ||
                                        intent.getAction().equals("com.garleza.action.SEND_SMS") ||
                                        intent.getAction().equals("com.garleza.action.LAUNCH_SMS_ON_FILE_ATTACHMENT"))) {
                            GarlezaSms.this.finish();
                        } else {
                            launchFirstScreen(this);
                        }

                    }
                });
            }
        } else {
            launchSetupFirstScreen();
        }
	}

	private void launchSetupFirstScreen() {

		// Read up front but only used when the intent is not one of the send actions.
		int viewMode = ConversationUtils.getViewMode(GarlezaSms.this);

        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null &&
                (intent.getAction().equals("android.intent.action.SENDTO") ||
                        intent.getAction().equals("com.garleza.action.SEND_SMS") ||
                        intent.getAction().equals("com.garleza.action.LAUNCH_SMS_ON_FILE_ATTACHMENT"))) {
            status_from = FROM.OTHER;
			// Extras are tried in a fixed order (data1, then image path, then smsto URI, then
			// multiple recipients) and the first non-empty one wins; for example an intent
			// carrying both data1 and an image path opens compose for data1 and ignores the image.
			if (intent.hasExtra("data1") && !TextUtils.isEmpty(intent.getStringExtra("data1"))) {
				String value = intent.getStringExtra("data1");

				ArrayList<String> recipients = new ArrayList<>();
				recipients.add(value);
				setupFragments(FragmentSmsComposeEdit.createInstance(recipients, "",
						FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE));
			} else if (intent.hasExtra("com.garleza.extra.IMAGE_FILEPATH") && !TextUtils.isEmpty(intent.getStringExtra("com.garleza.extra.IMAGE_FILEPATH"))) {
				// The image path goes to a recipient picker with an empty first argument instead
				// of straight to compose, since no recipient is known yet.
				setupFragments(new FragmentChooseRecipient("", intent.getStringExtra("com.garleza.extra.IMAGE_FILEPATH")));
            } else if (intent.getData() != null && intent.getData().getScheme().equals("smsto")) {
                // For smsto:5551234 the scheme-specific part "5551234" becomes the single
                // recipient; a bare smsto: gives an empty part and falls back to a blank compose
                // screen.
                String value = intent.getData().getSchemeSpecificPart();

                if (!TextUtils.isEmpty(value)) {
                    ArrayList<String> recipients = new ArrayList<>();
                    recipients.add(value);
                    setupFragments(FragmentSmsComposeEdit.createInstance(recipients, "", FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE));
                } else {
                    setupFragments(FragmentSmsComposeEdit.createInstance());
                }
            } else if (intent.hasExtra("com.garleza.extra.MULTI_RECIPIENTS") && !TextUtils.isEmpty(intent.getStringExtra("com.garleza.extra.MULTI_RECIPIENTS"))) {
				// Recipients are separated by ';'
				String recipientsString = intent.getStringExtra("com.garleza.extra.MULTI_RECIPIENTS");
				// For "111;222" this gives two recipients; String.split drops trailing empty
				// pieces, but "111;;222" keeps an empty middle recipient.
				String [] recipientsArray = recipientsString.split(";");

				ArrayList<String> recipients = new ArrayList<>();
				recipients.addAll(Arrays.asList(recipientsArray));
				setupFragments(FragmentSmsComposeEdit.createInstance(recipients, "",
						FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE));
			} else {
				// A send action with no usable extra or URI opens a blank compose screen.
				setupFragments(FragmentSmsComposeEdit.createInstance());
			}
		} else if(viewMode == 1) {
			// View mode 1 shows conversation threads; any other value shows the message box.
			setupFragments(FragmentListThreads.create(this));
		} else {
			MessageBoxAdapter mbAdapter = new SmsBoxAdapter(this, R.layout.garleza_sms_content_list_item);
			setupFragments(new FragmentMessageBox(mbAdapter, new int[]{1, 3, 5}, R.array.garleza_sms_sms_mainbox_title, SmsHelper.DISPLAY_MODE.SMS));
		}
	}

	/**
	 * Mirrors launchSetupFirstScreen but pushes each screen through parent.launchNewFragment; it
	 * has no MULTI_RECIPIENTS branch, so such intents get a blank compose screen, and in view mode
	 * 1 it checks whether conversation mode was initialised.
	 */
	private void launchFirstScreen(FragmentScreen parent) {

        Intent intent = getIntent();
		if (intent != null && intent.getAction() != null &&
				(intent.getAction().equals("android.intent.action.SENDTO") ||
						intent.getAction().equals("com.garleza.action.SEND_SMS") ||
						intent.getAction().equals("com.garleza.action.LAUNCH_SMS_ON_FILE_ATTACHMENT"))) {
			status_from = FROM.OTHER;
			if (intent.hasExtra("data1") && !TextUtils.isEmpty(intent.getStringExtra("data1"))) {
				String value = intent.getStringExtra("data1");

				ArrayList<String> recipients = new ArrayList<String>();
				recipients.add(value);
				parent.launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(recipients, "", FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), false);
			} else if (intent.hasExtra("com.garleza.extra.IMAGE_FILEPATH") && !TextUtils.isEmpty(intent.getStringExtra("com.garleza.extra.IMAGE_FILEPATH"))) {
				parent.launchNewFragment(FragmentScreenType.SCREEN, new FragmentChooseRecipient("", intent.getStringExtra("com.garleza.extra.IMAGE_FILEPATH")), false);
			} else if (intent.getData() != null && intent.getData().getScheme().equals("smsto")) {
				String value = intent.getData().getSchemeSpecificPart();

				if (!TextUtils.isEmpty(value)) {
					ArrayList<String> recipients = new ArrayList<String>();
					recipients.add(value);
					parent.launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(recipients, "", FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), false);
				} else {
					parent.launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(), false);
				}
			} else {
				parent.launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(), false);
			}
		} else {
			int viewMode = ConversationUtils.getViewMode(GarlezaSms.this);

			if (viewMode == 1) {
				// On first use of conversation mode, the mode is enabled and a notice is shown;
				// its yes re-enters this method with the notice as parent, where
				// isViewModeInitialized is checked again.
				if (ConversationUtils.isViewModeInitialized(GarlezaSms.this)) {
					parent.launchNewFragment(FragmentScreenType.SCREEN, FragmentListThreads.create(this), false);
				} else {
					ConversationUtils.setConversationModeEnabled(GarlezaSms.this, true);
					String conversationModeModalMessage = getString(R.string.garleza_sms_conversation_mode_notification_message_display);
					// The same message text is passed as both strings of the notice.
					parent.launchNewFragment(FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(conversationModeModalMessage, conversationModeModalMessage) {
						@Override
						public void yesAction() {
							launchFirstScreen(this);
						}
					}, false);
				}
			} else {
				MessageBoxAdapter mbAdapter = new SmsBoxAdapter(GarlezaSms.this, R.layout.garleza_sms_content_list_item);
				parent.launchNewFragment(FragmentScreenType.SCREEN, new FragmentMessageBox(mbAdapter, new int[]{1, 3, 5}, R.array.garleza_sms_sms_mainbox_title, SmsHelper.DISPLAY_MODE.SMS), false);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onStop() {
        // Only the fragment in the SCREEN slot is told about the stop, and before super.onStop
        // runs.
        FragmentSkeleton currentFragment = getFragmentForType(FragmentScreenType.SCREEN);
        if (currentFragment instanceof ActivityOnStopListener) {
            ((ActivityOnStopListener) currentFragment).onActivityStop();
        }
        super.onStop();

    }

}

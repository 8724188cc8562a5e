/*
 * Shows a confirmation menu for sending one message body to a list of recipients, and lets the
 * user view or add recipients, cancel, or manage an MMS attachment first. Submitting checks
 * default-app status, records analytics and the free-version quota, then sends either a plain SMS
 * through SmsMessageSender or an MMS through the shared MmsSendingManager once an APN list is
 * found. The APN list comes either from a service callback or from a local configuration parser.
 * After a send or a confirmed cancel, the same exit rule runs: finish the activity when it was
 * opened for sending, or else switch to the thread list or a message box. The fragment registers
 * itself as the manager's status listener and error handler in onCreate, and the showmsgs flag,
 * true only between onResume and onPause, gates every dialog raised by those callbacks.
 */
package com.garleza.sms.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.apn.InformationAPN;
import com.garleza.apn.MmsLocalFileConfParser;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.playstore.FragmentDisplayZoomPlaystoreLicenseRequired;
import com.garleza.sms.R;
import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.MmsBoxAdapter;
import com.garleza.sms.adapters.RecipientAdapter;
import com.garleza.sms.adapters.SmsBoxAdapter;
import com.garleza.sms.fragments.conversations.FragmentListThreads;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.transaction.SmsMessageSender;
import com.garleza.sms.utilities.APNManager;
import com.garleza.sms.utilities.ActivityOnStopListener;
import com.garleza.sms.utilities.ConversationUtils;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.MmsSendingManager;
import com.garleza.sms.utilities.RequestListener;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.sms.utilities.SmsSendLimiter;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FragmentScreenMultiReceiversSubmit extends
		FragmentScreenListMenu implements MmsHelper.MessageStatusListener {

	/**
	 * The same list object is handed to RecipientAdapter and FragmentChooseMultiRecipient, and
	 * cancel clears it in place, so changes made on those screens are seen here.
	 */
	private ArrayList<String> recipients;
	private String body;
	private MmsSendingManager mmsManager = null;
	/**
	 * Flipped by onResume and onPause so that asynchronous error or attachment callbacks never
	 * launch a dialog while the fragment is paused.
	 */
	private boolean showmsgs = true;
	/**
	 * When true, a successful MMS send finishes the activity directly instead of running
	 * FinisherRunnable; the SMS path does not read it.
	 */
	private boolean autokill = false;
	/**
	 * Receives error codes posted by mmsManager; what == 0 means no error, and each negative code
	 * picks a string array whose entries 0 and 1 feed the two texts of the dialog. An unlisted
	 * nonzero code leaves message null, so it is only logged.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				Log.d("FragmentScreenMultiReceiversSubmit",
						"handleAddAttachmentError: " + msg.what);
				String[] message = null;
				switch (msg.what) {

				case -4:
					message = parent
							.getResources()
							.getStringArray(
									R.array.garleza_sms_failed_to_resize_image);
					break;

				case -3:
					message = parent
							.getResources()
							.getStringArray(
									R.array.garleza_sms_unsupported_media_format);
					break;

				case -2:

					message = parent
							.getResources()
							.getStringArray(
									R.array.garleza_sms_exceed_message_size_limitation);
					break;

				case -1:
					message = parent.getResources().getStringArray(
							R.array.garleza_sms_failed_to_add_media);
					break;

				case -10:
					message = parent.getResources().getStringArray(
							R.array.garleza_sms_failed_to_add_vcard);
					break;

				}

				// While paused the error is still logged, but no dialog is shown.
				if (showmsgs) {
					if (message != null) {
						launchContextualMenuScreen(new FragmentScreenScrollYesNo(
								message[0], message[1]));
					}
				}
			}
		}

	};

	/**
	 * Constructeur.
	 * 
	 * @param recipients
	 *            recipients
	 */
	public FragmentScreenMultiReceiversSubmit(ArrayList<String> recipients,
			String body, MmsSendingManager mmsManager, boolean autokill) {
		// The menu item array, row layout and title array are handed to the list base class, which
		// builds the visible menu.
		super(R.array.garleza_sms_sms_multi_composer_menu,
				R.layout.layout_list_item,
				R.array.garleza_sms_sms_multi_composer_title);
		this.recipients = recipients;
		this.body = body;
		this.mmsManager = mmsManager;
		this.autokill = autokill;
	}

	private static final int REQUEST_CODE_ATTACH_IMAGE = 100;
	private static final int REQUEST_CODE_ATTACH_VCARD = 108;

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// One recipient gets a prompt naming that contact, and any other count, including a null
		// list, gets the all-recipients wording. For example, body "Hi" and one number known as
		// Ann gives ", Hi <send-to text> Ann?".
		if (recipients != null && recipients.size() == 1) {
			setExtra(R.array.garleza_sms_sms_multi_composer_submit, "", ", "
					+ body
					+ " "
					+ parent.getString(R.string.garleza_sms_send_msg_to)
					+ " "
					+ SmsHelper.getNameByNum(recipients.get(0), parent, false)
					+ "?");
		} else {
			setExtra(R.array.garleza_sms_sms_multi_composer_submit, "", ", "
					+ body
					+ " "
					+ parent.getString(R.string.garleza_sms_send_msg_to_all_recipients)
					+ "?");
		}

		return v;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listen sending state
		if (mmsManager != null) {
			// A null manager skips registration, and requiresMms then reports false, so a submit
			// takes the SMS path.
			mmsManager.setMessageStatusListener(this);
			mmsManager.setErrorHandler(errorHandler);
		}

	}

	@Override
	public void onPause() {
		this.showmsgs = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		this.showmsgs = true;
		super.onResume();
	}

	/**
	 * True only when a manager exists and reports that the current draft needs MMS.
	 */
	public boolean requiresMms() {
		return (mmsManager != null && mmsManager.requiresMms());
	}

	/**
	 * One-shot guard: the first submit that reaches the end clears it, including when the
	 * default-app warning was shown or the recipient list was empty. The quota-exceeded branch
	 * returns earlier and leaves it set, so a later tap can try again.
	 */
	private boolean canSubmit = true;

	public void sms_multi_composer_submit() {
		if (canSubmit) {
			if (recipients != null && recipients.size() != 0) {

				// Nothing is sent unless this returns true; otherwise the helper has shown its own
				// warning.
				if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
					// Report SMS sent
					AnalyticsWrapper.trackIncrementalProperty(parent,
							AnalyticsWrapper.Property.SmsSent, 1L);
					AnalyticsWrapper.trackEvent(parent, "SMS Sent");

					AnalyticsWrapper.LicenseType licenseType = parent.getLicenseType();
					// A missing license type is treated the same as the free tier.
					boolean isFreeVersion = licenseType == null
							|| licenseType == AnalyticsWrapper.LicenseType.Free;

					if (isFreeVersion) {

						// Each submit consumes one unit of quota, however many recipients there
						// are.
						if (SmsSendLimiter.canSendSms(parent)) {
							SmsSendLimiter.reportSmsSent(parent);
						} else {
							// Sending limit of the free version reached
							SmsSendLimiter.reportSmsLimitReached(parent);

							// Free the listener
							if (getTargetFragment() instanceof ActivityOnStopListener) {
								((ActivityOnStopListener) getTargetFragment())
										.onActivityStop();
							}

							launchNewFragment(
									FragmentScreenType.SCREEN,
									FragmentDisplayZoomPlaystoreLicenseRequired
											.createInstance(parent,
													null,
													R.string.garleza_sms_playstore_license_require_base_subscription_message_prefix),
									false);
							return;
						}

					}

					if (requiresMms()) {
						// MMS!
						if (!MmsHelper.ensureCanUseMms(parent,
								"com.garleza.settings", 20)) {
							launchContextualMenuScreen(new FragmentScreenScrollYesNo(
									parent.getResources()
											.getStringArray(
													R.array.garleza_sms_message_bad_settings_version)[0],
									parent.getResources()
											.getStringArray(
													R.array.garleza_sms_message_bad_settings_version)[1]));
						} else if (UtilityBox.isGarlezaRom(parent)) {
							submitMMSForGarlezaRom();
						} else {
							submitMMSForNonGarlezaRom();
						}

					} else {
						// SMS Only
						Set<String> recipSet = new HashSet<String>();
						for (int i = 0; i < recipients.size(); i++) {
							recipSet.add(recipients.get(i));
						}
						// Looks up, or creates, the conversation that belongs to exactly this set
						// of recipients, so the sent message is filed under it.
						long threadId = SmsHelper.Sms.Threads.getOrCreateThreadId(parent, recipSet);
						SmsMessageSender sender = new SmsMessageSender(parent,
								recipients, body, threadId);
						try {
							// A failure is only logged, and FinisherRunnable still leaves the
							// composer afterwards.
							sender.sendMessage();
						} catch (MmsException e) {
							Log.e("SendSms", "", e);
						}
						// runOnUiThread runs the exit at once when already on the UI thread and
						// posts it otherwise.
						parent.runOnUiThread(new FinisherRunnable());
					}

				}

			} else {
				// Error: no recipients
				launchNewFragment(
						FragmentScreenType.SCREEN,
						new FragmentScreenScrollYesNo(
								parent.getResources()
										.getStringArray(
												R.array.garleza_sms_sms_multi_composer_multi_send_error)[0],
								parent.getResources()
										.getStringArray(
												R.array.garleza_sms_sms_multi_composer_multi_send_error)[1]),
						true);
			}

			// Also reached after the no-recipient error screen, so after that error this fragment
			// no longer submits.
			canSubmit = false;
		}
	}

	/**
	 * The APNs must be registered with the APNManager singleton before sendMms, and the body is
	 * copied into the manager just before sending, so edits made earlier are not lost.
	 */
	private void submitMMS(InformationAPN[] apns) {
		if (apns != null && apns.length > 0) {
			APNManager.getInstance().setApns(apns);

			for (InformationAPN apn : apns) {
				Log.d("FragmentScreenMultiReceiversSubmit",
						"apn: " + apn.getName());
			}

			try {

				mmsManager.setBody(body);
				mmsManager.sendMms();

				// Action final: on part
				if (autokill) {
					parent.finish();
				} else {
					parent.runOnUiThread(new FinisherRunnable());
				}

			} catch (Exception e) {
				Log.e("FragmentScreenMultiReceiversSubmit", "", e);
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(
						parent.getString(R.string.garleza_sms_string_failed),
						parent.getString(R.string.garleza_sms_string_failed)));
			}

		} else {
			// Warning aucune APN trouvée
			launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent
					.getResources().getStringArray(
							R.array.garleza_sms_no_apn_found)[0], parent
					.getResources().getStringArray(
							R.array.garleza_sms_no_apn_found)[1]));
		}
	}

	private void submitMMSForNonGarlezaRom() {
		InformationAPN[] apns = MmsLocalFileConfParser.getAPNs(parent);
		submitMMS(apns);
	}

	private void submitMMSForGarlezaRom() {
		// Both the singleton and its wrapper must exist; otherwise only their state is logged and
		// nothing is sent.
		if (APNManager.getInstance() != null
				&& APNManager.getInstance().getAPNWrapper() != null) {
			Log.d("FragmentScreenMultiReceiversSubmit",
					"APNManager ready, get apn list");
			try {
				APNManager
						.getInstance()
						.getAPNWrapper()
						.getApnSettingsService()
						.requestOperatorAPNlist(
								new RequestListener(
										new RequestListener.RequestListenerCustom() {

											@Override
											public void answerOperatorAPNlistResult(
													InformationAPN[] apns) {
												// Re-enters the shared MMS path with whatever list
												// the service returns, so a null or empty list
												// produces the no-APN dialog.
												submitMMS(apns);
											}

											@Override
											public void answerOperatorAPNlistFailed() {
												// A failed APN request is only logged, and no dialog
												// is shown.
												Log.e("FragmentScreenMultiReceiversSubmit",
														"answerOperatorAPNlistFailed");
											}
										}));
			} catch (RemoteException e) {
				Log.e("FragmentScreenMultiReceiversSubmit", "", e);
			}
		} else {
			Log.d("FragmentScreenMultiReceiversSubmit",
					"APNManager instance not ready: instance="
							+ APNManager.getInstance() + " getAPNWrapper()="
							+ (APNManager.getInstance() != null ? APNManager
									.getInstance().getAPNWrapper() : "none"));
		}
	}

	/**
	 * Shows the current recipients in a list screen, backed by the same list object.
	 */
	public void sms_multi_composer_display_recipients() {
		RecipientAdapter adapter = new RecipientAdapter(parent,
				R.layout.garleza_sms_content_list_item_simple, recipients);
		launchNewFragment(
				FragmentScreenType.SCREEN,
				new FragmentScreenMultiRecipientList(
						adapter,
						R.array.garleza_sms_sms_multi_composer_display_recipients_title),
				true);
	}

	/**
	 * Passes the body, the recipient list and the manager's message URI so that the chooser keeps
	 * the draft; the -1 and null arguments are passed unchanged.
	 */
	public void sms_multi_composer_add_recipients() {
		launchContextualMenuScreen(new FragmentChooseMultiRecipient(
				R.array.garleza_sms_sms_composer_choose_recipient_type_menu_multi,
				-1, body, recipients, mmsManager.getMessageUri(), null));
	}

	/**
	 * The Runnable given to the confirmation screen clears the recipients and then applies the
	 * same exit rule as FinisherRunnable.
	 */
	public void sms_multi_composer_cancel() {
		launchNewFragment(FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNo(
						parent.getResources()
								.getStringArray(
										R.array.garleza_sms_sms_multi_composer_cancel_message)[0],
						parent.getResources()
								.getStringArray(
										R.array.garleza_sms_sms_multi_composer_cancel_message)[1],
						new Runnable() {

							public void run() {
								recipients.clear();

								// Action final: on part
								if (parent.getIntent() != null
										&& parent.getIntent().getAction() != null
										&& (parent.getIntent().getAction()
												.equals(Intent.ACTION_SENDTO) || parent
												.getIntent()
												.getAction()
												.equals("com.garleza.action.SEND_SMS"))) {
									parent.finish();
								}

								else if (ConversationUtils
										.getViewMode(parent) == 1) {
									launchNewFragment(
											FragmentScreenType.SCREEN,
											FragmentListThreads.create(parent),
											false);
								} else {

									// Changement de view selon la preference
									int option = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt(
											"pref_temp_mode", 0);
									if (option == 0) {
										MessageBoxAdapter adapter = new SmsBoxAdapter(
												parent,
												R.layout.garleza_sms_content_list_item);
										launchNewFragment(
												FragmentScreenType.SCREEN,
												new FragmentMessageBox(
														adapter,
														new int[] { 1, 3, 5 },
														R.array.garleza_sms_sms_mainbox_title,
														SmsHelper.DISPLAY_MODE.SMS),
												false);
									} else {
										MessageBoxAdapter adapter = new MmsBoxAdapter(
												parent,
												R.layout.garleza_sms_content_list_item);
										launchNewFragment(
												FragmentScreenType.SCREEN,
												new FragmentMessageBox(
														adapter,
														new int[] { 1, 3, 4 },
														R.array.garleza_sms_mms_mainbox_title,
														SmsHelper.DISPLAY_MODE.MMS),
												false);
									}

								}
							}
						}), true);
	}

	/**
	 * Needs an attachment; the two detail strings, requested with true and then false, become the
	 * display and read texts of the preview.
	 */
	public void sms_multi_composer_display_attachments() {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			Log.e("FragmentScreenMultiReceiversSubmit",
					"sms_multi_composer_display_attachments" + " recipient="
							+ recipients + " mmsManager=" + mmsManager);

			// Assumes mmsManager is non-null, unlike the guarded calls in onCreate and
			// requiresMms.
			if (mmsManager.hasAttachment()) {

				// Display preview of attachment
				try {
					launchContextualMenuScreen(new PreviewAttachment(mmsManager
							.getAttachmentsDetails(true), mmsManager
							.getAttachmentsDetails(false), null, null));
				} catch (Exception e1) {
					Log.e("FragmentScreenMultiReceiversSubmit", "", e1);
				}

			} else {
				// Display dialog no attachment
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent
						.getResources()
						.getStringArray(R.array.garleza_sms_no_attachment)[0],
						parent.getResources().getStringArray(
								R.array.garleza_sms_no_attachment)[1]));
			}
		}
	}

	/**
	 * An existing attachment triggers a replace confirmation, and the type menu opens only from
	 * its Runnable; with no attachment the type menu opens directly.
	 */
	public void sms_multi_composer_add_attachment() {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			if (mmsManager.hasAttachment()) {
				launchNewFragment(
						FragmentScreenType.SCREEN,
						new FragmentScreenScrollYesNo(
								parent.getResources()
										.getStringArray(
												R.array.garleza_sms_replace_attachment_message)[0],
								parent.getResources()
										.getStringArray(
												R.array.garleza_sms_replace_attachment_message)[1],
								new Runnable() {

									public void run() {
										launchContextualMenuScreen(new AttachmentMenuType());
									}
								}), true);
			} else {
				launchContextualMenuScreen(new AttachmentMenuType());
			}
		}
	}

	public void sms_multi_composer_delete_attachment() {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			if (mmsManager.hasAttachment()) {
				// Removes every attachment from the draft.
				mmsManager.cleanAttachments();
			} else {
				// Display dialog no attachment
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent
						.getResources()
						.getStringArray(R.array.garleza_sms_no_attachment)[0],
						parent.getResources().getStringArray(
								R.array.garleza_sms_no_attachment)[1]));
			}
		}
	}

	/**
	 * Code 0 is a file-manager result that carries a file URI extra, code 1 is a picked vCard, and
	 * code 2 is an image from the gallery; each success closes the current picker screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("FragmentScreenMultiReceiversSubmit",
				"onActivityResult: requestCode=" + requestCode + " resultCode="
						+ resultCode);
		Uri uri;
		String dataString;
		File f;
		switch (requestCode) {
		/*
		 * Special file manager requestCode = 0: Si file (pas folder): ajout du
		 * fichier
		 */
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				if (data.hasExtra("com.garleza.extra.FILE_URI")) {
					dataString = data.getStringExtra("com.garleza.extra.FILE_URI");
					// The File is built only so that its path and size can be logged; the
					// attachment itself is added by URI.
					f = new File(Uri.parse(dataString).getPath());
					Log.d("FragmentScreenMultiReceiversSubmit", "path="
							+ dataString);
					Log.d("FragmentScreenMultiReceiversSubmit", "f=" + f
							+ " size=" + (f != null ? f.length() : ""));
					Log.d("FragmentScreenMultiReceiversSubmit", "file url="
							+ dataString);
					uri = Uri.parse(dataString);
					mmsManager.addImage(uri, false);
					parent.finishCurrentFragment();
				}
			}
			break;
		// vCard picked
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Save vcard locally
				String display_name = System.currentTimeMillis()
						+ ".vcf";
				String vcard = data.getStringExtra("com.garleza.extra.VCARD");
				Log.d("FragmentScreenMultiReceiversSubmit", "vcard"
						+ " display_name=" + display_name + " vcard=" + vcard);

				// Save it somewhere
				File f2 = parent.getFilesDir();
				File myFile = new File(f2, display_name);
				if (myFile.exists()) {
					// Deleting any same-named file first means createNewFile starts from an empty
					// file.
					myFile.delete();
				}
				try {
					myFile.createNewFile();
					FileOutputStream mFileOutputStream = new FileOutputStream(
							myFile);
					try {
						// getBytes encodes with the platform default charset.
						mFileOutputStream.write(vcard.getBytes());
					} finally {
						mFileOutputStream.close();
					}
				} catch (IOException e1) {
					Log.e("FragmentScreenMultiReceiversSubmit", "", e1);
					// On a write failure the break skips both adding the contact and closing the
					// picker screen.
					break;
				}

				mmsManager.addContact(Uri.parse("file://"
						+ myFile.getAbsolutePath()), false);

				parent.finishCurrentFragment();
			}
			break;
		// Image picked from the gallery
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				uri = data.getData();
				// A null URI adds nothing, but the picker screen is still closed.
				if (uri != null) {
					try {
						f = new File(uri.getPath());
						Log.d("FragmentScreenMultiReceiversSubmit", "uri="
								+ uri);
						Log.d("FragmentScreenMultiReceiversSubmit", "f=" + f
								+ " size=" + (f != null ? f.length() : ""));

						mmsManager.addImage(uri, false);
					} catch (Exception e1) {
						Log.e("FragmentScreenMultiReceiversSubmit", "", e1);
					}
				}
				parent.finishCurrentFragment();
			}
			break;
		default:
			break;
		}
	}

	private void selectContact(int requestCode) {
		// Requests code 1, so the result reaches case 1 of onActivityResult.
		Intent i = new Intent("com.garleza.action.PICK_VCARD");
		startActivityForResult(i, 1);
	}

	private void selectImage(int requestCode) {
		Intent i = new Intent("com.garleza.action.PICK_MEDIA_IN_GALLERY");
		// Limits the gallery picker to the listed extensions, separated by semicolons; the result
		// reaches case 2.
		i.putExtra("com.garleza.extra.FILTER", "jpg;png;jpeg");
		startActivityForResult(i, 2);
	}

	/**
	 * This status callback and the send callbacks below only log.
	 */
	public void onProtocolChanged(boolean mms) {
		Log.e("FragmentScreenMultiReceiversSubmit", "onProtocolChanged mms="
				+ mms);
	}

	public void onAttachmentChanged() {
		Log.e("FragmentScreenMultiReceiversSubmit", "onAttachmentChanged");

		// Shows the removal-success message only while resumed and only when the manager reports
		// that no attachment is left; any exception from launching it is swallowed.
		if (showmsgs) {
			if (!mmsManager.hasAttachment()) {
				try {
					launchContextualMenuScreen(new FragmentScreenScrollYesNo(
							parent.getResources()
									.getStringArray(
											R.array.garleza_sms_msg_attachments_removing_success)[0],
							parent.getResources()
									.getStringArray(
											R.array.garleza_sms_msg_attachments_removing_success)[1]));
				} catch (Exception e) {
				}
			}
		}

	}

	public void onPreMessageSent() {
		Log.e("FragmentScreenMultiReceiversSubmit", "onPreMessageSent");
	}

	public void onMessageSent() {
		Log.e("FragmentScreenMultiReceiversSubmit", "onMessageSent");
	}

	public void onMaxPendingMessagesReached() {
		Log.e("FragmentScreenMultiReceiversSubmit",
				"onMaxPendingMessagesReached");
	}

	public void onAttachmentError(int error) {
		Log.e("FragmentScreenMultiReceiversSubmit", "onAttachmentError error="
				+ error);
	}

	/**
	 * Decides where the user goes after a send: finish the activity for the two send actions, show
	 * the thread list when view mode is 1, or otherwise show the SMS or MMS box chosen by
	 * pref_temp_mode.
	 */
	class FinisherRunnable implements Runnable {
		public void run() {
			// Action final: on part
			if (parent.getIntent() != null
					&& parent.getIntent().getAction() != null
					&& (parent.getIntent().getAction()
							.equals(Intent.ACTION_SENDTO) || parent.getIntent()
							.getAction().equals("com.garleza.action.SEND_SMS"))) {
				parent.finish();
			}

			else if (ConversationUtils.getViewMode(parent) == 1) {
				launchNewFragment(FragmentScreenType.SCREEN,
						FragmentListThreads.create(parent), false);
			} else {

				// Changement de view selon la preference
				int option = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0);
				if (option == 0) {
					MessageBoxAdapter adapter = new SmsBoxAdapter(parent,
							R.layout.garleza_sms_content_list_item);
					launchNewFragment(FragmentScreenType.SCREEN,
							new FragmentMessageBox(adapter,
									new int[] { 1, 3, 5 },
									R.array.garleza_sms_sms_mainbox_title,
									SmsHelper.DISPLAY_MODE.SMS), false);
				} else {
					MessageBoxAdapter adapter = new MmsBoxAdapter(parent,
							R.layout.garleza_sms_content_list_item);
					launchNewFragment(FragmentScreenType.SCREEN,
							new FragmentMessageBox(adapter,
									new int[] { 1, 3, 4 },
									R.array.garleza_sms_mms_mainbox_title,
									SmsHelper.DISPLAY_MODE.MMS), false);
				}

			}
		}
	}

	/**
	 * Asks whether to attach an image or a contact. Each choice first checks the required
	 * companion app and shows a version warning when that check fails; otherwise it calls the
	 * outer fragment's picker, so the result returns to the outer onActivityResult.
	 */
	public class AttachmentMenuType extends FragmentScreenListContextual {

		public AttachmentMenuType() {
			super(R.array.garleza_sms_sms_attachment_list_type_menu,
					R.layout.layout_list_item,
					R.array.garleza_sms_sms_attachment_list_type_title, true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		public void sms_add_image() {
			if (MmsHelper.ensureCanUseMms(parent, "com.garleza.photo", 1)) {
				selectImage(REQUEST_CODE_ATTACH_IMAGE);
			} else {
				// Warning message:
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(
						parent.getResources()
								.getStringArray(
										R.array.garleza_sms_message_bad_photo_version)[0],
						parent.getResources()
								.getStringArray(
										R.array.garleza_sms_message_bad_photo_version)[1]));
			}
		}

		public void sms_add_contact() {
			if (MmsHelper.ensureCanUseMms(parent, "com.garleza.contacts", 13)) {
				selectContact(REQUEST_CODE_ATTACH_VCARD);
			} else {
				// Warning message:
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(
						parent.getResources()
								.getStringArray(
										R.array.garleza_sms_message_bad_contact_version)[0],
						parent.getResources()
								.getStringArray(
										R.array.garleza_sms_message_bad_contact_version)[1]));
			}
		}

		@Override
		public boolean isAutoFillList() {
			return true;
		}
	}

	/**
	 * Holds an optional URI and content type next to the two texts; this fragment always creates
	 * it with both set to null.
	 */
	public class PreviewAttachment extends FragmentScreenScrollYesNo {
		private Uri dataUri = null;
		private String contentType = "";

		public PreviewAttachment(String display, String read,
				String contentType, Uri uri) {
			super(display, read);
			this.dataUri = uri;
			this.contentType = contentType;
		}
	}

}

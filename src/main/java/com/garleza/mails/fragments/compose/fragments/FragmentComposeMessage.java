/*
 * Runs a mail compose screen as a list whose rows map onto MailData fields (recipients, subject,
 * body, attachments, send), opening an editor, contact picker, file explorer or confirmation for
 * the row under the cursor. On creation a background MessageBodyLoader fetches the original
 * message for quoting; its callback may copy that message's attachments into the cache directory
 * and feed them back through addAttachment. Each attachment then passes through two LoaderManager
 * stages, info then content, while mNumAttachmentsLoading counts fetches in flight so sending
 * waits for them. Pending edits are saved as a draft by SaveMessageTask on back or NO, or from
 * onDestroy when draftNeedSavingAuto allows it.
 */
package com.garleza.mails.fragments.compose.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.Account;
import com.fsck.k9.activity.misc.Attachment;
import com.fsck.k9.activity.misc.Attachment.LoadingState;
import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeUtility;
import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamicEditable;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.mails.fragments.compose.MailData.ActionType;
import com.garleza.mails.fragments.compose.MailData.TARGET_FIELD;
import com.garleza.mails.fragments.compose.adapters.AdapterComposeMessage;
import com.garleza.mails.fragments.read.MessageBodyLoader;
import com.garleza.mails.listeners.AttachmentsListener;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.mails.utils.loader.AttachmentContentLoader;
import com.garleza.mails.utils.loader.AttachmentInfoLoader;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.tracking.AnalyticsWrapper.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class FragmentComposeMessage extends FragmentScreenListDynamicEditable  implements AttachmentsListener {

	private static final String LOG_TAG = "FragmentComposeMessage";
	/**
	 * Bundle key under which handleKeyEvent passes the digit key event that opened an editor
	 * fragment.
	 */
	public static final String EXTRA_INITIAL_KEYEVENT_CONTENT = "EXTRA_INITIAL_KEYEVENT_CONTENT";
	
	private ModelMail mModel;
	
	/**
	 * Fetches in flight: raised when an info loader is created or a placeholder is added, lowered
	 * when a content load finishes, a loader resets or a placeholder is replaced; sendMail refuses
	 * to send while it is not zero.
	 */
	private int mNumAttachmentsLoading = 0;
	/**
	 * Last loader id handed out; ids come from ++mMaxLoaderId, so the first is 1, while -1 marks
	 * placeholder attachments that own no loader.
	 */
	private int mMaxLoaderId = 0;
	/**
	 * Set in onCreateView when mailData reports a change and cleared by draftSavingListener; it
	 * decides whether back or NO saves a draft.
	 */
	private boolean needSave = false;
	/**
	 * True while a save or send was started by the user; it makes draftSavingListener show a
	 * result screen and disables the needSave branch of draftNeedSavingAuto.
	 */
	private boolean userAction = false;
	/**
	 * Set after a user-started save finishes, so the next onCreateView closes this fragment.
	 */
	private boolean killOnResume = false;
	private Message originalMessage = null;
	private MessageBodyLoaderForQuote mLoader = null;
	/**
	 * Set only by the quote loader callback; sendMail does nothing while an original message
	 * exists and this is still false.
	 */
	private boolean messageLoaded = false;
	private AttachmentManager attachmentManager = null;
	private Bundle extraInfos = null;
	/**
	 * Created in onCreate and handed to each text editor fragment; it records the latest text in
	 * the two fields below so a draft save can apply it.
	 */
	OnTextModified textModifiedCallback = null;
	private String backupEditText = null;
	private TARGET_FIELD backupTargetField = null;
	
	public interface OnSavingDraftListener{
		public void onActionPerformed(boolean succeed);
	}
	
	private MailData mailData = null;
	
	public interface OnTextModified {
		public void newText(String newtext, TARGET_FIELD field);
	}
	
    /**
     * Loader for the original message; its callback stores the message in mailData, builds the
     * quoted HTML, refreshes the list and may start copying the message's attachments.
     */
    public class MessageBodyLoaderForQuote extends MessageBodyLoader {

		public MessageBodyLoaderForQuote(ModelMail model, Message message) {
			super(model, message);
			Log.d(LOG_TAG, "MessageBodyLoaderForQuote: message="+message);
		}
		
		@Override
		public void onMessageLoaded(Message message, boolean fullMessageLoaded) {
			Log.d(LOG_TAG, "onMessageLoaded: message="+message);
			originalMessage  = message;
			mailData.setOriginalMessage(originalMessage);
			mailData.processQuotedHtmlContent(message);
			getAdapter().notifyDataSetChanged();
			messageLoaded = true;
			// Attachments are copied only when a message arrived and either no TO recipient is set
			// yet or the current folder is the account's drafts folder.
			if (message != null && (mailData.getCount(TARGET_FIELD.TO)==0 ||
					mModel.getCurrentFolder().equals(mModel.getCurrentAccount().getDraftsFolderName())))
			{
				Log.e(LOG_TAG, "onMessageLoaded");
				
				// loadAttachment runs synchronously here and reports each copied file back to this
				// fragment through the AttachmentsListener methods.
				attachmentManager = new AttachmentManager(message,FragmentComposeMessage.this);
				attachmentManager.loadAttachment();
			}
		}

		@Override
		public void onLoadMessageFailed(Message messageNotComplete) {
			// A failed load is treated as complete with the partial message, so messageLoaded
			// still becomes true and sending is not blocked for good.
			onMessageLoaded(messageNotComplete,true);
		}
	}
	
    /**
     * First attachment stage: creating the info loader counts a fetch as started, and the finished
     * result is handed to a content loader.
     */
    private LoaderManager.LoaderCallbacks<Attachment> mAttachmentInfoLoaderCallback =
            new LoaderManager.LoaderCallbacks<Attachment>() {

                @Override
                public Loader<Attachment> onCreateLoader(int id, Bundle args) {
                	Log.d(LOG_TAG,"mAttachmentInfoLoaderCallback: onCreateLoader");
                    onFetchAttachmentStarted();
                    Attachment attachment = args.getParcelable("attachment");
                    Log.d(LOG_TAG,"onCreateLoader name="+attachment.name);
                    return new AttachmentInfoLoader(parent, attachment);
                }

                @Override
                public void onLoadFinished(Loader<Attachment> loader, Attachment attachment) {
                	Log.d(LOG_TAG,"mAttachmentInfoLoaderCallback: onLoadFinished name="+attachment.name);
                    int loaderId = loader.getId();
                    // A fresh id is needed because the info loader still holds the old one until
                    // destroyLoader; initLoader with an id already in use reuses that loader
                    // instead of creating an AttachmentContentLoader.
                    attachment.loaderId = ++mMaxLoaderId;
                    initAttachmentContentLoader(attachment);
                    getLoaderManager().destroyLoader(loaderId);
                }

				@Override
				public void onLoaderReset(Loader<Attachment> loader) {
					onFetchAttachmentFinished();
				}
            };	
	
    /**
     * Second attachment stage: it loads content for the id assigned in the info stage and ends the
     * fetch count started there.
     */
    private LoaderManager.LoaderCallbacks<Attachment> mAttachmentContentLoaderCallback =
            new LoaderManager.LoaderCallbacks<Attachment>() {
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
        	Log.d(LOG_TAG,"mAttachmentContentLoaderCallback: onCreateLoader");
            Attachment attachment = args.getParcelable("attachment");
            return new AttachmentContentLoader(parent, attachment);
        }

        @Override
        public void onLoadFinished(Loader<Attachment> loader, Attachment attachment) {
        	Log.d(LOG_TAG,"mAttachmentContentLoaderCallback: onLoadFinished name="+attachment.name);
            int loaderId = loader.getId();
            // Only a COMPLETE attachment gets its real name shown; otherwise the row keeps the
            // loading label, but the fetch is still counted as finished.
            if(attachment.state == LoadingState.COMPLETE)
            {
            	Log.d(LOG_TAG,"Attachment.LoadingState.COMPLETE state="+attachment.state);
            	mailData.setAttachmentName(attachment.loaderId,attachment.name);
            	getAdapter().notifyDataSetChanged();
            }
            onFetchAttachmentFinished();
            getLoaderManager().destroyLoader(loaderId);
        }

        @Override
        public void onLoaderReset(Loader<Attachment> loader) {
        	onFetchAttachmentFinished();
        }
    };

    /**
     * Runs on the UI thread after each save; needSave is always cleared, but only user-started
     * saves reset userAction, arm killOnResume and show a success or failure screen, while
     * automatic saves from onDestroy show nothing.
     */
    private OnSavingDraftListener draftSavingListener = new OnSavingDraftListener() {
        @Override
        public void onActionPerformed(boolean succeed) {
            needSave = false;
            if(userAction)
            {
            	onUserAction(false);
            	
                killOnResume = true;
                if(succeed)
                	launchMessageScreen(R.array.garleza_mails_garleza_save_as_draft_succeeded,null);
                else
                	launchMessageScreen(R.array.garleza_mails_garleza_save_as_draft_failed,null);
            }
        }
    };

	@Deprecated
	protected FragmentComposeMessage()
	{};
	
	/**
	 * Only used by getInstance, which prepares the adapter and mailData before the fragment
	 * exists.
	 */
	protected FragmentComposeMessage( AdapterComposeMessage adapter, int title, ModelMail model,
			Message orgMessage, MailData mailData, Bundle extraInfos) {
		super(adapter,title);
		mModel = model;
		this.originalMessage = orgMessage;
		this.mailData = mailData;
		this.extraInfos = extraInfos;
	}
	

	public static FragmentComposeMessage getInstance(Context context, ModelMail model)
	{
		return getInstance(context,model,null,"","",ActionType.NEW_MESSAGE, null);
	}
	
	public static FragmentComposeMessage getInstance(Context context, ModelMail model,
			Message orgMessage, ActionType actionType)
	{
		return getInstance(context,model,orgMessage,"","",actionType, null);
	}
	
	/**
	 * Starts a SEND_TO compose with no original message, prefilled with the given recipient and
	 * subject.
	 */
	public static FragmentComposeMessage getInstance(Context context, ModelMail model, String to, String subject)
	{
		return getInstance(context,model,null,to,subject,ActionType.SEND_TO, null);
	}
	
	public static FragmentComposeMessage getInstance(Context context, ModelMail model, String to, String subject, Bundle extraInfos)
	{
		return getInstance(context,model,null,to,subject,ActionType.SEND_TO, extraInfos);
	}
	
	public static FragmentComposeMessage getInstance(Context context, ModelMail model, Bundle extraInfos)
	{
		return getInstance(context,model,null,"","",ActionType.SEND_TO, extraInfos);
	}
	
	public static FragmentComposeMessage getInstance(Context context, ModelMail model,
			Message orgMessage, String to, String subject,
			ActionType actionType, Bundle extraInfos)
	{
		int title = R.array.garleza_mails_compose_message_title;
		MailData mailData = MailData.createFromMessage(context,orgMessage,actionType,model.getCurrentAccount().getEmail());
		Log.e(LOG_TAG,"draftId="+mailData.getDraftId());
		if(actionType == ActionType.SEND_TO)
		{
			if(to!=null && !to.isEmpty())
				mailData.addToAddressesFromString(to);
			
			if(subject!= null && !subject.isEmpty())
				mailData.setValue(TARGET_FIELD.SUBJECT, subject);
			mailData.dataChanged = false;
		}
		AdapterComposeMessage adapter = new AdapterComposeMessage(context,mailData);
		return new FragmentComposeMessage(adapter,title,model,orgMessage,mailData, extraInfos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Started for every instance, even with a null original message, because its callback is
	    // what sets messageLoaded; a fresh cached pool makes it run at once instead of queueing
	    // behind other AsyncTasks.
	    mLoader = new MessageBodyLoaderForQuote(mModel, originalMessage);
	    mLoader.executeOnExecutor(Executors.newCachedThreadPool());
	    // Keeps only the most recent text and field; any non-null pair later makes
	    // draftNeedSavingAuto true and is written into mailData by SaveMessageTask.
	    textModifiedCallback = new OnTextModified() {
			@Override
			public void newText(String newtext, TARGET_FIELD field) {
				Log.d(LOG_TAG,"newText="+newtext+" field="+field);
		    	backupEditText = newtext;
		    	backupTargetField = field;
			}
		};
	}
	
    @Override
    public void onDestroy() {
        // Clearing the manager's listener stops it reporting to this fragment after destruction.
        if (attachmentManager != null) {
        	attachmentManager.destroy();
        	attachmentManager = null;
        }
        Log.d(LOG_TAG,"draftNeedSavingAuto="+draftNeedSavingAuto());
        // Must run before the quote loader is cancelled below, because the save builds the message
        // with originalMessage.
        if(draftNeedSavingAuto())
        {
        	Log.d(LOG_TAG,"auto killed by system");
        	onSave();
        }
        super.onDestroy();
        if (mLoader != null) {
            mLoader.cancel(true);
            mLoader = null;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOG_TAG,"onCreateView");
		// After a user-started save finished, the next view creation closes the fragment; the view
		// is still built and returned.
		if(killOnResume)
		{
			killOnResume = false;
			parent.finishCurrentFragment();
		}
		View view = super.onCreateView(inflater, container,savedInstanceState);
		listViewMenu.setDividerHeight(5);
		// Changes made elsewhere, such as in an editor fragment, are turned into needSave each
		// time this view is rebuilt.
		if(mailData.dataChanged)
		{
			needSave =true;
			mailData.dataChanged=false;
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shared text goes into the body once; removing the key keeps later view recreation from
		// overwriting the user's edits.
		if(extraInfos!=null && extraInfos.containsKey(Intent.EXTRA_TEXT))
		{
			mailData.setValue(TARGET_FIELD.MESSAGE,extraInfos.getString(Intent.EXTRA_TEXT));
			extraInfos.remove(Intent.EXTRA_TEXT);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicks are ignored in blind mode and on positions beyond the real rows.
		if(!parent.isBlindMode && position>=0 && position < getRealCount()) 
		{
			vibrate();
			setIndexCursor(position);
			launchEditor(position);
		}
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		
		// NO with pending changes saves a draft as a user action and skips the superclass
		// handling; without changes it falls through like any other key.
		if(event == KeyboardEventEnum.NO)
		{
			vibrate();
			if(needSave)
			{
				onUserAction(true);
				onSave();
				return;
			}
		}
		super.handleKeyEvent(event);
		switch(event)
		{
		case DEL:
			// Position and target are captured now so the confirmation deletes the row selected at
			// this moment; deleteField acts only on ATTACHMENT, TO, BCC and CC.
			final int position = getIndexCursor();
			final TARGET_FIELD target = getAdapter().getTargetType(position);
			
			FragmentScreenScrollYesNoSynchronous fragmentScreenConfirm = new FragmentScreenScrollYesNoSynchronous(
				parent.getResources().getStringArray(R.array.garleza_mails_confirm_suppress_field)[0],
				parent.getResources().getStringArray(R.array.garleza_mails_confirm_suppress_field)[1],
				new Runnable(){
					@Override
					public void run(){
						deleteField(target,position);
						}
					}
				)
			{
				// Inside the confirmation, DEL again confirms the same way as yes, and DEL is
				// given a SCREEN destination to match.
				@Override
				public void handleKeyEvent(KeyboardEventEnum keyboardEventEnum) {
					super.handleKeyEvent(keyboardEventEnum);
					switch(keyboardEventEnum)
					{
						case DEL:
							yesAction();
							break;
						default:break;
					}
				};
				
				@Override
				public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList()
				{
					Map<KeyboardEventEnum,FragmentScreenType> destinations = super.getDestinationTypesList();
					destinations.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
					return destinations;
				}
				
			};
			launchContextualMenuScreen(fragmentScreenConfirm);

			break;
		case ONE:
			
		case TWO:
		case THREE:
		case FOUR:
		case FIVE:
		case SIX:
		case SEVEN:
		case EIGHT:
		case NINE:
		case TEN:
		case ELEVEN:
		case ZERO:
				// A digit key opens the editor and hands it the key event, so the key that opened
				// it is not lost.
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_INITIAL_KEYEVENT_CONTENT,event);
				launchEditor(getIndexCursor(),bundle);
				break;
		case YES:
			
		launchEditor(getIndexCursor());
		break;
		// MENU on a recipient row opens the contact picker with request code 1; on other rows it
		// does nothing, and a failed launch is only logged.
		case MENU:
			try{
				TARGET_FIELD targetType = getAdapter().getTargetType(getIndexCursor());
				switch(targetType)
				{
				case BCC:
				case CC:
				case TO:
				case ADD_TO:
				case ADD_CC:
				case ADD_BCC:
					Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
					intent.putExtra("GARLEZA_ACTION_PICK_CONTACT","android.intent.action.PICK");
					intent.putExtra("GARLEZA_ACTION_FROM","mail");
					
					startActivityForResult(intent, 1);
					break;
				default:
					break;
				}
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG,"",e);
			}
			
			break;
		default:break;
		}
	}
	
	@Override
	public LinkedList<KeyboardType> getKeyBoardTypeList() {
		LinkedList<KeyboardType> types = null;
		switch(getAdapter().getTargetType(getIndexCursor()))
		{
		case TO:
		case ADD_TO:
		case CC:
		case ADD_CC:
		case BCC:
		case ADD_BCC:
		case SUBJECT:
			types = new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.LETTER_LOWER,
					KeyboardType.NUMERIC,
					KeyboardType.LETTER_UPPER));
			break;
		case MESSAGE:
			types = new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.LETTER_LOWER_MULTILINE,
					KeyboardType.NUMERIC,
					KeyboardType.LETTER_UPPER_MULTILINE));
			break;
		default: 
			types = new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.MENU));
			break;
		}
		return types;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		Log.e(LOG_TAG,"onActivityResult: requestCode="+requestCode +" resultCode="+resultCode);
		super.onActivityResult(requestCode,resultCode,data);
		switch(requestCode)
		{
			case 1:
				// The Phone.NUMBER extra of the picker result is written as the address into the
				// field and index under the cursor.
				if(resultCode == Activity.RESULT_OK && data.getStringExtra(Phone.NUMBER) != null)
				{
					String email = data.getStringExtra(Phone.NUMBER);
					TARGET_FIELD targetType = getAdapter().getTargetType(getIndexCursor());
					mailData.setValue(targetType,email,getAdapter().getTargetIndex(getIndexCursor()));
					mAdapter.notifyDataSetChanged();
				}
				break;
				
			case 2:
				if(resultCode == Activity.RESULT_OK && data.hasExtra("com.garleza.extra.FILE_URI"))
				{
					String path = data.getStringExtra("com.garleza.extra.FILE_URI");
					File f = new File(Uri.parse(path).getPath());
					Log.d(LOG_TAG,"path="+path);
					Log.d(LOG_TAG,"f="+f + " size="+(f!=null?f.length():""));
					// Files above 20971520 bytes (20 MiB) are refused with an error screen; a 25
					// MB file is refused even though the explorer was given a 100 MiB limit.
					if(f != null && f.length() > 20971520L)
					{
						FragmentScreenScrollYesNo fragment = new FragmentScreenScrollYesNo(
								parent.getResources().getStringArray(R.array.garleza_mails_error_size_too_much_big)[0],
								parent.getResources().getStringArray(R.array.garleza_mails_error_size_too_much_big)[1]);
						launchContextualMenuScreen(fragment);
					}
					else
					{
						Log.d(LOG_TAG,"file url="+path);
						Uri uri = Uri.parse(path);
						addAttachment(uri);
					}
				}
				break;
		}
	}
	
	@Override
	public AdapterComposeMessage getAdapter()
	{
		return (AdapterComposeMessage)mAdapter;
	}
	
	public void launchEditor(int position)
	{
		launchEditor(position,null);
	}
		
	public void launchEditor(int position, Bundle bundle)
	{
		// Positions outside the real rows are ignored.
		if(position < 0 || position >= getRealCount())
			return;
		final TARGET_FIELD target = getAdapter().getTargetType(position);
		// SEND sends, ADD_ATTACHMENT opens the file explorer (request 2), recipient rows open
		// address completion, ATTACHMENT rows do nothing and every other row opens the text
		// editor.
		if(target == TARGET_FIELD.SEND)
		{
			sendMail();
		}
		else if(target == TARGET_FIELD.ADD_ATTACHMENT)
		{
			try
			{
				Intent intent = new Intent("com.garleza.action.FILE_EXPLORER_ACTION");
				intent.putExtra("com.garleza.extra.FILE_SEARCH", "");
				intent.putExtra("com.garleza.extra.FILE_MAX_SIZE", 104857600);
				startActivityForResult(intent, 2);
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG,"",e);
			}
			
		}
		else if(target == TARGET_FIELD.TO || target == TARGET_FIELD.CC
				|| target == TARGET_FIELD.ADD_TO || target == TARGET_FIELD.ADD_CC
				|| target == TARGET_FIELD.ADD_BCC || target == TARGET_FIELD.BCC)
		{
			FragmentComposeEmailAddressCompletion f =
					FragmentComposeEmailAddressCompletion.getInstance(parent,mailData,getAdapter().getTargetIndex(position),target);
			if(bundle!=null)
				f.setArguments(bundle);
			launchNewFragment(FragmentScreenType.SCREEN,f, true);
		}
		else if(target != TARGET_FIELD.ATTACHMENT)
		{
			String title = getAdapter().getDisplayLabel(position);
			FragmentSkeleton fragment =  new FragmentComposeMessageEditText(
					title,
					mailData,
					target,
					getAdapter().getTargetIndex(position),
					textModifiedCallback);
			if(bundle!=null)
				fragment.setArguments(bundle);
			launchNewFragment(FragmentScreenType.SCREEN,fragment,true);
		}
	}
	
	public void sendMail()
	{
		// Checks run in order: at least one TO, no attachment fetch in flight, original message
		// loaded; only then is a confirmation shown. Example: with mNumAttachmentsLoading at 2 the
		// "still loading" screen appears and nothing is sent.
		if(mailData.getCount(TARGET_FIELD.TO)==0)
		{
			launchMessageScreen(R.array.garleza_mails_garleza_missing_recipient,null);
		}
		else if(mNumAttachmentsLoading!=0)
		{
			launchMessageScreen(R.array.garleza_mails_garleza_attachments_still_loading,null);
			Log.d(LOG_TAG,"still loading "+mNumAttachmentsLoading+" attachments");
		}
		else if(originalMessage!=null && !messageLoaded)
		{
			// original message still loading: nothing is sent yet
		}
		else
		{
			launchMessageScreen(R.array.garleza_mails_garleza_send_confirmation,new Runnable()
			{
				@Override
				public void run() {
					// Marking a user action first keeps the needSave branch of draftNeedSavingAuto
					// from saving a draft when the screen closes.
					onUserAction(true);
					// The screen is closed on the UI thread before the message is handed over, so
					// a send failure's notice, reported there afterwards, is not closed instead.
					parent.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							parent.finishCurrentFragment();
						}
					});
					sendMailInternal();
				}
			});
		}
	}
	
	private void sendMailInternal() {
		ArrayList<Attachment> attachments = mailData.getAttachments();
		// Placeholders (loaderId -1) are dropped before building; walking backwards keeps each
		// removal from shifting entries not yet visited.
		for(int i=attachments.size()-1;i>=0;i--)
		{
			Attachment attachment = attachments.get(i);
			if(attachment.loaderId==-1)
				attachments.remove(i);
		}
		// Built with the draft flag false, unlike SaveMessageTask; after sending, the stored draft
		// with this id is deleted.
		Message message = mailData.buildMessage(mModel.getCurrentAccount(),originalMessage,false);
		mModel.sendMessage(message);
		
        AnalyticsWrapper.trackIncrementalProperty(parent, Property.MailsSent, 1L);
        AnalyticsWrapper.trackEvent(parent, "Mail Sent");

		mModel.deleteDraft(mailData.getDraftId());
	}
	
    /**
     * Only the four removable field types change mailData and refresh the list; any other target
     * is ignored.
     */
    private void deleteField(TARGET_FIELD target, int position) {
    	switch(target)
    	{
    		case ATTACHMENT:
    		{
				mailData.deleteField(target,position);
    			getAdapter().notifyDataSetChanged();
    			break;
    		}
    		case TO:
    		{
				mailData.deleteField(target,position);
    			getAdapter().notifyDataSetChanged();
    			break;
    		}
    		case BCC:
    		{
				mailData.deleteField(target,position);
    			getAdapter().notifyDataSetChanged();
    			break;
    		}
    		case CC:
    		{
				mailData.deleteField(target,position);
    			getAdapter().notifyDataSetChanged();
    			break;

    		}
    		default:
    			break;
    	}
    }
    
    /**
     * Placeholder for an original-message part whose body is not present yet: no uri, loaderId -1,
     * shown with the loading label.
     */
    private void addTmpAttachment()
    {
    	Attachment attachment = new Attachment();
    	attachment.state = LoadingState.URI_ONLY;
    	attachment.uri = null;
    	attachment.contentType = null;
    	attachment.loaderId = -1;
    	attachment.filename = null;
    	addAttachmentView(attachment);
    }
    
    /**
     * Placeholders are recognised only by loaderId -1.
     */
    private int countTmpAttachment()
    {
    	ArrayList<Attachment> attachments = mailData.getAttachments();
    	int cpt = 0;
    	for(Attachment attachment : attachments)
    	{
    		if(attachment.loaderId==-1)
    			++cpt;
    	}
    	return cpt;
    }
    
    private void addAttachment(Uri uri) {addAttachment(uri, null);}

    /**
     * A new loader id is given out, the row appears with the loading label, and the info loader
     * starts the two-stage fetch.
     */
    private void addAttachment(Uri uri, String contentType) {
        Attachment attachment = new Attachment();
        attachment.state = LoadingState.URI_ONLY;
        attachment.uri = uri;
        attachment.contentType = contentType;
        attachment.loaderId = ++mMaxLoaderId;
        {
        	attachment.filename = uri.getPath();
        	addAttachmentView(attachment);
        }
        initAttachmentInfoLoader(attachment);

    }
    
    private void addAttachmentView(Attachment attachment)
    {
    	// URI_ONLY attachments show the localised loading label until the content stage sets their
    	// real name.
    	boolean isUriOnly = attachment.state == LoadingState.URI_ONLY;
    	if(isUriOnly)
    	{
    		attachment.name = parent.getString(R.string.loading_attachment);
    	}
    	Log.d(LOG_TAG,"attachment name="+attachment.name);
    	
    	mailData.setAttachment(attachment);
        mAdapter.notifyDataSetChanged();
    }

    private void initAttachmentInfoLoader(Attachment attachment) {
    	Log.d(LOG_TAG,"initAttachmentInfoLoader name="+attachment.name);
        LoaderManager loaderManager = getLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachment", attachment);
        // The unique loaderId keeps each attachment on its own loader; a repeated id would reuse
        // the existing loader.
        loaderManager.initLoader(attachment.loaderId, bundle, mAttachmentInfoLoaderCallback);
    }
    
    private void initAttachmentContentLoader(Attachment attachment) {
        LoaderManager loaderManager = getLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachment", attachment);
        loaderManager.initLoader(attachment.loaderId, bundle, mAttachmentContentLoaderCallback);
    }

    private void onFetchAttachmentStarted() {
        mNumAttachmentsLoading++;
    }

    private void onFetchAttachmentFinished() {
        mNumAttachmentsLoading--;
    }
    
	@Override
	public void loadAttachmentFinished(Account account, Message message, Part part,
			Object tag, int attachmentCount) {
		Log.d(LOG_TAG,"loadAttachmentFinished");
		String path = null;
		try{
			path = (String)tag; 
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG,"",e);
		}
		if(path!=null)
		{
			Uri uri = Uri.parse("file://"+path);
			addAttachment(uri);
		}
		
	}

	@Override
	public void loadAttachmentFailed(Account account, Message message, Part part,
			Object tag, int attachmentCount) {
		Log.d(LOG_TAG,"loadAttachmentFailed");
	}

	@Override
	public void loadAttachmentStarted(Account account, Message message, Part part,
			Object tag, int attachmentCount) {
		Log.d(LOG_TAG,"loadAttachmentStarted");
	}
	

    /**
     * Copies the original message's attachment parts into the cache directory and reports each one
     * through the listener, which is this fragment.
     */
    private class AttachmentManager {
        private Message message;
        private AttachmentsListener listener;

    	
    	public AttachmentManager(Message msg, AttachmentsListener listener)
    	{
    		this.listener = listener;
    		this.message = msg;
    	}
    	
    	public void loadAttachment() {
        	List<Part> attachments;
        	try {
        		// If the parts cannot be collected, one failure with a null part is reported and
        		// nothing is copied.
        		attachments = MimeUtility.collectAttachments(message);
        	}
        	catch(MessagingException e)
        	{
        		Log.e(LOG_TAG,"downloadAttachmentByName : Exception during collect attachments",e);
    			listener.loadAttachmentFailed(mModel.getCurrentAccount(),message,null,"MessagingException",-1);
        		return;
        	}
        	
    		for(Part part : attachments)
    		{
    			Body body = part.getBody();
    			try
    			{
    				// A named part with no body adds a placeholder row and counts as a fetch in
    				// flight.
    				String filename = MailToolbox.getRealFileName(part.getDisposition());
    				{
    					if(filename!=null)
    					{
    						if(body==null)
    						{
    							addTmpAttachment();
    							onFetchAttachmentStarted();
    						}
    					}
    				}
    			}
    			catch(MessagingException e)
    			{
    				Log.e(LOG_TAG,"",e);
    			}
    			
    			if(body!=null)
    			{
    				String path = null;
    				
					// A part with a body replaces one placeholder, if any, and lowers the count.
					// Example: two body-less parts then one with a body leave one placeholder and
					// a count of 1.
					if(countTmpAttachment()>0)
					{
						ArrayList<Attachment> attachments2 = mailData.getAttachments();
						for(int i=0;i<attachments2.size();i++)
						{
							Attachment attachment = attachments2.get(i);
							if(attachment.loaderId==-1)
							{
								attachments2.remove(i);
								onFetchAttachmentFinished();
								break;
							}
						}
					}
    				
    				listener.loadAttachmentStarted(mModel.getCurrentAccount(),message,part,null,-1);
					try{
						Log.e(LOG_TAG,"body="+body);
						// The file name comes from the decoded disposition with spaces replaced by
						// underscores, placed directly in the cache directory.
						String name = MailToolbox.getRealFileName(MimeUtility.unfoldAndDecode(part.getDisposition())).replace(" ","_");
						{
				            String tmpDirectory = parent.getCacheDir().getAbsolutePath();
				            path = tmpDirectory+"/"+name;
				            Log.e(LOG_TAG,"path="+path);
				            File f = new File(path);
				            String basePath = new File(tmpDirectory).getCanonicalPath();
				            // The canonical path must lie under the cache directory plus a
				            // separator; a name like "../x" resolves outside and throws, and the
				            // separator keeps a sibling such as "cache2" from passing as inside
				            // "cache".
				            if(!f.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
				            	throw new IOException("Attachment file name outside of cache directory: " + name);
				            // An existing file of the same name is replaced.
				            if(f.exists())
				            	f.delete();
				            f.createNewFile();
				            FileOutputStream out = new FileOutputStream(f);
							try {
								InputStream inputstream = body.getInputStream();
								try {
									IOUtils.copy(inputstream, out);
								} finally {
									inputstream.close();
								}
							} finally {
								out.close();
							}
						}
					}
					catch(MessagingException e)
					{
						Log.e(LOG_TAG,"",e);
		    			listener.loadAttachmentFailed(mModel.getCurrentAccount(),message,part,"MessagingException",-1);
		    			// Any failure is reported and ends the loop, so later parts are not
		    			// copied.
		    			break;
					}
					catch (Exception e)
					{
						Log.e(LOG_TAG,"",e);
		    			listener.loadAttachmentFailed(mModel.getCurrentAccount(),message,part,"Exception",-1);
		    			break;
					}
			        // Passing the path as the tag makes loadAttachmentFinished add the copied file
			        // as a regular attachment.
			        listener.loadAttachmentFinished(mModel.getCurrentAccount(),message,part,path,-1);
    			}
    		}
    	}
        
        /**
         * Called from onDestroy.
         */
        private void destroy()
        {
        	listener = null;
        }

    }

	
	@Override
	public Map<KeyboardEventEnum,FragmentScreenType> getDestinationTypesList()
	{
		Map<KeyboardEventEnum,FragmentScreenType> destinations = super.getDestinationTypesList();
		destinations.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
		return destinations;
	}
	
    private boolean draftNeedSavingAuto() {
    	Log.d(LOG_TAG,"draftNeedSavingAuto: userAction="+userAction+" needSave="+needSave+" backupEditText="+backupEditText);

    	// && binds before ||: true when changes are pending and no user action is underway, or
    	// when editor text was captured. Example: needSave true, userAction true and no backup
    	// text gives false.
    	if(needSave && !userAction || (backupEditText != null && backupTargetField!=null))
    		return true;
    	return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(LOG_TAG,"onResume");
    	// An image path passed in the extras is attached once; removing the key stops a later
    	// resume from adding it again.
    	if(extraInfos!=null && extraInfos.containsKey("com.garleza.extra.IMAGE_FILEPATH"))
    	{
    		String filepath = extraInfos.getString("com.garleza.extra.IMAGE_FILEPATH");
    		if(filepath != null)
    		{
    			extraInfos.remove("com.garleza.extra.IMAGE_FILEPATH");
    			Uri uri = Uri.parse(filepath);
    			addAttachment(uri);
    		}
    	}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(LOG_TAG,"onPause");
	}

	private void launchMessageScreen(int arrayId, final Runnable backAction)
	{
		// The first two strings of the array fill the screen; a non-null backAction is handed to
		// the confirmation screen.
		final String[] message = parent.getResources().getStringArray(arrayId);
		if(backAction != null)
			launchNewFragment(FragmentScreenType.SCREEN,new FragmentScreenScrollYesNoSynchronous(message[0], message[1],
				backAction
				),true);
		else
			launchNewFragment(FragmentScreenType.SCREEN,new FragmentScreenScrollYesNoSynchronous(message[0], message[1]),true);
	}


	private void onSave(){
		SaveMessageTask saveDraftTask = new SaveMessageTask(draftSavingListener);
		// Plain execute, so the task runs on AsyncTask's default serial executor.
		saveDraftTask.execute();
	}

	private void onUserAction(boolean value)
	{
		userAction = value;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back with pending changes is consumed and saves a draft as a user action;
		// draftSavingListener then shows the result and arms killOnResume.
		if(keyCode == KeyEvent.KEYCODE_BACK && needSave)
		{
			vibrate();
			Log.d(LOG_TAG,"killed by user action");
			onUserAction(true);
			onSave();
		}
		else
			handled = super.onKeyDown(keyCode,event);
		return handled;
	}
	
	/**
	 * The listener is invoked on the UI thread after doInBackground's work, both on success and
	 * on any exception.
	 */
	private class SaveMessageTask extends AsyncTask<Void, Void, Void> {

		private OnSavingDraftListener listener = null;

		public SaveMessageTask(OnSavingDraftListener listener) {
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Captured editor text is written into mailData first, so the draft includes an edit
			// in progress.
			try {
				Log.d(LOG_TAG,"doInBackground");
				if (backupEditText != null && backupTargetField != null) {
					mailData.setValue(backupTargetField, backupEditText);
				}
				Message message = mailData.buildMessage(mModel.getCurrentAccount(), originalMessage, true);
				mModel.saveDraft(message,mailData.getDraftId());
				if(listener!=null)
					postResult(true);
				
			} catch (Exception e) {
				Log.e(LOG_TAG,"",e);
				if(listener!=null)
					postResult(false);
			}
			return null;
		}

		private void postResult(final boolean succeed) {
			// The listener touches UI state, so the result is posted to the UI thread.
			parent.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					listener.onActionPerformed(succeed);
				}
			});
		}
	}
}

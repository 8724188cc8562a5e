package com.garleza.mails.fragments.read.menu;

import android.app.Fragment;
import android.util.Log;

import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeUtility;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListURL;
import com.garleza.mails.R;
import com.garleza.mails.fragments.DeleteMessageRunnable;
import com.garleza.mails.fragments.FragmentNotifyMessage;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.list.folders.FragmentListFolder;
import com.garleza.mails.fragments.read.FragmentDisplayAllAttachments;
import com.garleza.mails.fragments.read.FragmentDisplayHTMLMail;
import com.garleza.mails.fragments.read.FragmentDisplayMail;
import com.garleza.mails.fragments.read.FragmentDisplayMailInfos;
import com.garleza.utilities.GarlezaURL;

import java.util.ArrayList;
import java.util.List;

/**
 * Contextual menu for a displayed mail. Each public method is one menu action. onResume writes the
 * link and attachment counts into both the normal and the blind menu entries.
 */
public class FragmentMenuDisplayMail extends FragmentScreenListContextual
{
	private static final String TAG = FragmentMenuDisplayMail.class
			.getSimpleName();
	private ArrayList<GarlezaURL> urls = null;
	private int nbAttachments = 0;
	private FragmentDisplayMail.OnForceFinishFragment listener;
	private ModelMail mModel;
	private Message currentMessage;
	
	/**
	 * Leaves model, message and listener null, so the menu actions need one of the other
	 * constructors.
	 */
	@Deprecated
	public FragmentMenuDisplayMail()
	{
	    
	}

	private FragmentMenuDisplayMail(int itemListContextual, int idLayoutListItem,
			int parentTitle, ModelMail model, Message message,
			FragmentDisplayMail.OnForceFinishFragment listener)
	{
		super(itemListContextual, idLayoutListItem, parentTitle);
		this.listener = listener;
		this.mModel = model;
		this.currentMessage = message;
	}
	
	public FragmentMenuDisplayMail(boolean blindMode, ModelMail model,
			Message message, FragmentDisplayMail.OnForceFinishFragment listener)
	{
		// blindMode only picks which item array is shown; onResume fills the extras for both
		// arrays.
		this(blindMode ? R.array.garleza_mails_menu_displaymail_blind : R.array.garleza_mails_menu_displaymail, R.layout.layout_list_item, 
				R.array.garleza_mails_menu_displaymail_title,
				model,
				message,
				listener);
	}

	@Override
	public void onResume()
	{
		// URLs are fetched once and kept across resumes. A null result is retried on the next
		// resume.
		if (urls == null)
		{
			Fragment fragment = getTargetFragment();
			if ((fragment != null) && (fragment instanceof FragmentDisplayMail))
				urls = ((FragmentDisplayMail) fragment).getURLs();
			if(urls == null)
			{
				// Fallback for when the direct target is not a FragmentDisplayMail or gives no
				// URLs.
				fragment = getTargetFragment(2);
				if ((fragment != null) && (fragment instanceof FragmentDisplayMail))
					urls = ((FragmentDisplayMail) fragment).getURLs();
			}
		}
		int nbUrls = 0;
		if (urls != null)
			nbUrls = urls.size();
		// For example, 3 URLs give " (3)" on screen and " 3 " followed by the second title entry
		// as spoken text. When no list was found, the count is 0.
		setExtra(R.array.garleza_mails_display_links, " (" + nbUrls + ")", " " + nbUrls + " "
				+ parent.getResources().getStringArray(R.array.garleza_mails_display_urls_title)[1]);
		setExtra(R.array.garleza_mails_display_links_blind, " (" + nbUrls + ")", " " + nbUrls + " "
				+ parent.getResources().getStringArray(R.array.garleza_mails_display_urls_title)[1]);
		try{
			// On MessagingException, nbAttachments keeps its previous value (0 at first) and the
			// attachment extras are left as they were.
			List<Part> parts = MimeUtility.collectAttachments(currentMessage);
		    nbAttachments = Integer.valueOf(parts.size());

			if (parts != null && nbAttachments != 0)
			{
				// No space goes between the count and the text-to-speech string, so 2 gives " 2"
				// followed directly by that string.
				setExtra(R.array.garleza_mails_display_menu_attachments, " (" + nbAttachments + ")", " " + nbAttachments
						+ parent.getResources().getStringArray(R.array.garleza_mails_display_menu_attachments_t2s_utils)[0]);
				
				setExtra(R.array.garleza_mails_display_menu_attachments_blind, " (" + nbAttachments + ")", " " + nbAttachments
						+ parent.getResources().getStringArray(R.array.garleza_mails_display_menu_attachments_t2s_utils)[0]);
			}
			else
			{
				setExtra(R.array.garleza_mails_display_menu_attachments, " (0)", parent.getString(R.string.garleza_mails_present_attachment_in_list_display));
				setExtra(R.array.garleza_mails_display_menu_attachments_blind, " (0)", parent.getString(R.string.garleza_mails_present_attachment_in_list_display));
			}
		}catch(MessagingException e){
			Log.e(TAG, "onResume : Can't retrieve numbers of Attachments", e);
		}
      super.onResume();
	}

	public void displayMailDetails()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentDisplayMailInfos.getInstance(getCurrentContext(), mModel, currentMessage), true);
	}

	public void replyDisplayedMessage()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent, mModel, currentMessage, MailData.ActionType.REPLY), true);
	}

	public void replyAllDisplayedMessage()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent, mModel, currentMessage, MailData.ActionType.REPLY_ALL), true);
	}

	public void forwardDisplayedMessage()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent, mModel, currentMessage, MailData.ActionType.FORWARD), true);
	}
      
	  public void copyDisplayedMessage()
	  {
		  // Capability is checked per message. When it is refused, a notice built from entries 0
		  // and 1 of the error array is shown instead of the folder list.
		  if(!mModel.isCopyCapable(currentMessage))
		  {
			  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
              		new FragmentNotifyMessage(parent.getResources().getStringArray(R.array.garleza_mails_error_copy_message)[0],
              				parent.getResources().getStringArray(R.array.garleza_mails_error_copy_message)[1]), true);
		  }else{
			  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListFolder.getInstanceForCopy(getCurrentContext(), mModel, listener), true);
		  }
	  }
	  
	  public void moveDisplayedMessage()
	  {
		  // Same rule as copy, using the move error array.
		  if(!mModel.isMoveCapable(currentMessage))
		  {
			  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
              		new FragmentNotifyMessage(parent.getResources().getStringArray(R.array.garleza_mails_error_move_message)[0],
              				parent.getResources().getStringArray(R.array.garleza_mails_error_move_message)[1]), true);
		  }else{
			  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListFolder.getInstanceForMove(getCurrentContext(), mModel, listener), true);
		  }
	  }

	public void deleteDisplayedMessage()
	{
	  String[] messages = parent.getResources().getStringArray(R.array.garleza_mails_confirm_suppress_message);
	  // Literal substitution: the subject may contain '$' or '\'
	  messages[0] = messages[0].replace("$subject", currentMessage.getSubject());
	  messages[1] = messages[1].replace("$subject", currentMessage.getSubject());
	  DeleteMessageRunnable deleteMessagesRun = new DeleteMessageRunnable(mModel, currentMessage);
	  // The display is finished before the confirmation appears, so it closes whatever the answer.
	  // Deletion only happens through the runnable.
	  if(listener != null)
		  listener.finishFragment();
	  launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messages[0], messages[1], deleteMessagesRun));
	}

	public void toggleDisplayedMessageUnread()
	{
		// false marks the message as not read.
		mModel.markAsRead(currentMessage, false);
		Fragment fragment = getTargetFragment();
		// Only these two target types close fragments. With any other target, the flag still
		// changes but the screen stack is left untouched.
		if((fragment != null) && (fragment instanceof FragmentDisplayHTMLMail))
			parent.finishCurrentFragment(3);
		else if((fragment != null) && (fragment instanceof FragmentDisplayMail))
			parent.finishCurrentFragment(2);
	}

	public void displayHTMLMessage()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayHTMLMail(mModel, currentMessage), true);
	}

	public void displayLinks()
	{
		// A null list and an empty list both end in the toast.
		if ((urls != null) && (urls.size() > 0))
		{
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenListURL.createInstance(parent, R.array.garleza_mails_display_urls_title, urls),
					true);
		}
		else
		{
			String[] messages = parent.getResources().getStringArray(R.array.garleza_mails_no_urls_found);
			makeToastAutoResize(messages[0], messages[1], true, false);
		}
	}

	public void displayMenuAttachments()
	{
		// Relies on the count from the last onResume. Before any resume it is 0, which shows the
		// toast.
		if (nbAttachments >= 1)
		{
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentDisplayAllAttachments.getInstance(getCurrentContext(), mModel, currentMessage), true);
		}
		else
		{
			makeToastAutoResize(parent.getString(R.string.garleza_mails_present_attachment_in_list_display),
					parent.getString(R.string.garleza_mails_present_attachment_in_list_display), true, false);
		}
	}

}

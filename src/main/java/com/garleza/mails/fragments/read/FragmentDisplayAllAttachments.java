/*
 * Shows a mail's attachments as a list screen and opens a download screen for the chosen one.
 * getInstance builds an AdapterAllAttachments from the context, message and model, and the
 * constructor passes it to the list superclass and also keeps it in adapt. A touch on a row, when
 * the parent is not in blind mode, and the YES key on the current cursor both go through
 * selectAttachment. That method launches a FragmentDownloadAttachment holding the row's Part.
 */
package com.garleza.mails.fragments.read;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.Part;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.mails.R;
import com.garleza.mails.fragments.FragmentDownloadAttachment;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.read.adapters.AdapterAllAttachments;

import java.io.File;

/**
 * This Fragment class is used to display a list of all attachments of a mail.
 *
 */
public class FragmentDisplayAllAttachments extends FragmentScreenListDynamic {

	private ModelMail mModel = null;

	private AdapterAllAttachments adapt = null;

	private Message currentMessage;
	
	public boolean blindMode = false;

	/**
	 * Keeps the same adapter both in the superclass, which draws the list, and in adapt, which
	 * gives the attachment names.
	 */
	public FragmentDisplayAllAttachments(AdapterAllAttachments attachmentsAdapter, int title, ModelMail model, Message message) {
		super(attachmentsAdapter, title);
		mModel = model;
		currentMessage = message;
		adapt = attachmentsAdapter;
	}

	public FragmentDisplayAllAttachments(AdapterAllAttachments adapter, ModelMail model, Message message) {
		// Uses the default attachments title array.
		this(adapter, R.array.garleza_mails_display_mail_attachments_title, model, message);
	}

	public static FragmentDisplayAllAttachments getInstance(Context ctx, ModelMail model, Message message) {
		AdapterAllAttachments attachmentsAdapter = new AdapterAllAttachments(ctx, message, model);
		return new FragmentDisplayAllAttachments(attachmentsAdapter, model, message);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);


		listViewMenu.setDividerHeight(2);

		return rootView;
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// In blind mode touches are ignored, so selection only happens through the YES key in
		// handleKeyEvent.
		if(!parent.isBlindMode) {
			selectAttachment(arg2);
		}

	}

	@Override
	public int getRealCount() {
		return	((AdapterAllAttachments) mAdapter).getRealCount();
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The superclass runs first, so any cursor move is handled before YES reads
		// getIndexCursor.
		super.handleKeyEvent(event);
		switch(event) {
		case YES:
			selectAttachment(getIndexCursor());
			break;
		}
	}



	public void selectAttachment(int index) {
		// Skips rows whose name is null, empty or equal to the first string of the
		// garleza_mails_present_attachment_in_list array.
		if(adapt.getAttachmentName(index) != null && !adapt.getAttachmentName(index).equals(parent.getResources().getStringArray(R.array.garleza_mails_present_attachment_in_list)[0]) && !adapt.getAttachmentName(index).equals("")) {
			String realname = adapt.getAttachmentName(index);

			File mFileName = new File(parent.getResources().getString(R.string.garleza_mails_path_to_folder_attachments)+realname);

			// Takes the Part from the same index as the name that was checked.
			Part part = ((AdapterAllAttachments) getAdapter()).getPart(index);
			// -2: the download screen is not added to the navigation cache
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDownloadAttachment(-2, part, currentMessage, mModel), true);

		}
	}


}

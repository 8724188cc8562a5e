/*
 * Lets the user edit the stored comment of one image file. When the view is built, the current
 * comment is read with GalleryUtilities.getComment and placed in the edit field. On YES, a
 * ThreadEditDescription writes the typed text with GalleryUtilities.setComment and reports 0 for
 * success or -1 for an IOException to a HandlerEditDescription. That handler shows a toast, closes
 * the screen on success, and clears threadEditDescription, which is the only state the two share.
 */
package com.garleza.photo.fragments.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.photo.R;
import com.garleza.photo.util.GalleryUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class FragmentEditDescription extends FragmentScreenScrollEditText {

	private static final String TAG = FragmentEditDescription.class.getSimpleName();

	/**
	 * Set from the YES press until the handler receives the result, so a repeated YES while a
	 * write runs starts no second thread.
	 */
	private ThreadEditDescription threadEditDescription = null;
	private String defaultDesc;
	/**
	 * Set only by the two-argument constructor; the no-argument constructor leaves it null.
	 */
	private File imageFile;

	public FragmentEditDescription() {
		super();
	}

	public FragmentEditDescription(int title, File file) {
		super(title);
		imageFile = file;
	}

	@Override
	public boolean isAutoUpperEnabled() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Read again on every view creation, so a recreated view shows the stored comment, not
		// unsaved typing.
		defaultDesc = GalleryUtilities.getComment(imageFile);
		setTextContent(defaultDesc);
		return v;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		if (event == FragmentKeyboard.KeyboardEventEnum.NO){
		}
		if (event == FragmentKeyboard.KeyboardEventEnum.YES){
			if (threadEditDescription == null){
				String tmp = getEditTextContent();
				
				// The no-argument Handler binds to the looper of the thread calling
				// handleKeyEvent, so handleMessage later runs on that thread.
				threadEditDescription = new ThreadEditDescription(new HandlerEditDescription(), tmp);
				threadEditDescription.start();
			}
		}
		// Reached for every event, YES included, after the save thread has been started.
		super.handleKeyEvent(event);
	}

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        // A new list is built on each call, so a caller changing it does not affect later calls;
        // the order is lowercase, numeric, uppercase.
        return new LinkedList<>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE,
                FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
    }

	@Override
	protected void actionNORunnable() {
		super.actionNORunnable();
	}

	class ThreadEditDescription extends Thread{
		
		private final HandlerEditDescription handler;
		private final String newComment;

		public ThreadEditDescription(HandlerEditDescription handlerEditDescription, String tmp) {
			newComment = tmp;
			handler = handlerEditDescription;
		}

		@Override
		public void run() {
			try {
				// Only an IOException is turned into the -1 message, and the return keeps the
				// success message from also being sent.
				GalleryUtilities.setComment(parent, newComment, imageFile);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(-1));
				return;
			}

			handler.sendMessage(handler.obtainMessage(0));
		}
	}

	class HandlerEditDescription extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Left with NO while the write ran: no toast, and the screen now shown is not closed.
			if (!isAdded()) {
				threadEditDescription = null;
				return;
			}
			switch (msg.what) {
			case 0:
				makeToast(getResources().getStringArray(R.array.garleza_photo_gallery_edit_ok)[0],getResources().getStringArray(R.array.garleza_photo_gallery_edit_ok)[1]);
				// The screen closes only on success, before the guard is cleared.
				parent.finishCurrentFragment();
				threadEditDescription = null;
				break;
			case -1:
				makeToast(getResources().getStringArray(R.array.garleza_photo_gallery_edit_ko)[0],getResources().getStringArray(R.array.garleza_photo_gallery_edit_ko)[1]);
				// On failure the screen stays open with the typed text, and clearing the guard
				// lets another YES retry the write.
				threadEditDescription = null;
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void actionYESRunnable() {
		
	}

	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return true;
	}
}

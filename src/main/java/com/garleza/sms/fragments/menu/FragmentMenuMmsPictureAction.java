/*
 * A list-menu screen for one picture in an MMS message: it can open the picture through an intent
 * or copy the message's media out with MmsHelper.copyMedia on a background thread. The worker
 * thread reports back through the Handler built in onCreate, using code 0 for success and 1 for
 * failure, and the Handler turns the result into a yes/no result screen. The Handler must exist
 * before savePicture runs.
 */
package com.garleza.sms.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.sms.R;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.utilities.MmsHelper;

public class FragmentMenuMmsPictureAction extends FragmentScreenListMenu {
	
	/**
	 * -1 means no message id; the no-argument constructor leaves this and part unset.
	 */
	private long mmsId = -1L;
	private PduPart part;
	private Handler handler;

	public FragmentMenuMmsPictureAction() {
	}

	public FragmentMenuMmsPictureAction(long mmsId, PduPart part) {
		super(R.array.garleza_sms_mms_picture_action_menu, R.layout.layout_list_item, R.array.garleza_sms_mms_picture_action_title);
		this.mmsId = mmsId;
		this.part = part;
	}

	public static FragmentMenuMmsPictureAction createInstance(long mmsId, PduPart part) {
		return new FragmentMenuMmsPictureAction(mmsId, part);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no Looper argument binds to the thread running onCreate, so
        // handleMessage runs there and can launch screens.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String files = (String) msg.obj;
					// Strips one trailing comma, e.g. "a.jpg," becomes "a.jpg"; only null drops
					// the suffix, so the "" sent when no file names come back still shows as "()".
					if ((files != null) && (files.length() > 0) && (files.lastIndexOf(",") == (files.length() - 1))) {
						files = files.substring(0, files.length() - 1);
					}
					FragmentScreenScrollYesNo frag = new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_sms_copy_to_sdcard_success)[0]
							+ ((files != null)?"(" + files + ")":""),
							parent.getResources().getStringArray(R.array.garleza_sms_copy_to_sdcard_success)[1]
							+ ((files != null)?"(" + files + ")":""));
					launchContextualMenuScreen(frag);
					break;
				case 1:
					frag = new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_sms_copy_to_sdcard_fail)[0],
							parent.getResources().getStringArray(R.array.garleza_sms_copy_to_sdcard_fail)[1]);
					launchContextualMenuScreen(frag);
					break;
				default:
					break;
				}
			}
        };
    }
	
	public void viewPicture() {
		// Any failure, such as no activity handling the action, is only logged.
		try {
            Intent intent = new Intent("com.garleza.action.LAUNCH_PHOTO");
            intent.putExtra("com.garleza.extra.IMAGE_URI", part.getDataUri());
            startActivity(intent);
        } catch (Exception e) {
            Log.e("FragmentMenuMmsPictureAction", "Unable to view picture", e);
        }
	}
	
	public void savePicture() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; code 0 carries the first copied file's name, or "" when
				// the list is empty.
				MmsHelper.CopyMediaResult cmr = MmsHelper.copyMedia(parent, mmsId);
				if (cmr.getResult()) {
					String file = "";
					if (!cmr.getFiles().isEmpty()) {
						file = cmr.getFiles().get(0).getName();
					}
					handler.sendMessage(handler.obtainMessage(0, file));
				}
				else {
					handler.sendMessage(handler.obtainMessage(1));
				}
			}
		}).start();
	}

}

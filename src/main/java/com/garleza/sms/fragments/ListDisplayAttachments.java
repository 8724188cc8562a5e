/*
 * Lists the image, vCard and text parts of one MMS and acts on the one the user selects. onCreate
 * marks the MMS read on a background thread and registers a receiver for vCard-import result
 * broadcasts, which it passes through a Handler to show a success or failure dialog. onDestroy
 * stops those dialogs and unregisters the receiver. YES, or a click outside blind mode, calls
 * launchAction: images open in a photo app or a save menu, vCards ask for confirmation before an
 * import service starts, and text opens FragmentMmsDetail. MENU builds a menu chosen by message
 * box and whether a single recipient is a known contact.
 */
package com.garleza.sms.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.sms.R;
import com.garleza.sms.adapters.AttachmentsAdapter;
import com.garleza.sms.fragments.menu.FragmentMenuMmsPictureAction;
import com.garleza.sms.fragments.menu.MenuDisplayAttachment;
import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListDisplayAttachments extends FragmentScreenListDynamic {
	
	/**
	 * Created in onCreate; the receiver posts to it, so it must exist before the receiver is
	 * registered there.
	 */
	private Handler myHandler = null;
	/**
	 * Cleared in onDestroy so that messages already queued on the handler no longer open dialogs.
	 */
	private boolean canDisplay = true;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent != null && intent.getAction() != null){
				String action = intent.getAction();

				if("com.garleza.extra.ACTION_IMPORT_VCARD_SUCCESSFUL".equals(action))
					myHandler.sendMessage(myHandler.obtainMessage(0));
				else if("com.garleza.extra.ACTION_IMPORT_VCARD_FAILURE".equals(action))
					myHandler.sendMessage(myHandler.obtainMessage(1));
        	}
        }
    };

	/**
	 * MMS row id; -1 until a public constructor sets it.
	 */
	private long mId = -1;
	private PduBody body = null;
	private ArrayList<String> recipients = null;
	/**
	 * Message box value; 2 and 4 select the first menu variant in getGlobalMenuScreen.
	 */
	private int msgBox = -1;
	private MessageItem msgItem = null;
    private Cursor mmsCursor = null;
	
	/**
	 * Leaves mId at -1 and body, recipients, msgItem and mmsCursor null.
	 */
	public ListDisplayAttachments(){
    	super();
    }
	
	/**
	 * Shared setup for both public constructors, which differ only in whether they store a cursor
	 * or a message item; the other one stays null.
	 */
	private ListDisplayAttachments(AttachmentsAdapter adapter, int title, SmsHelper.DISPLAY_MODE displayMode, long id, PduBody body,
			ArrayList<String> recipients, int msgBox) {
		super(adapter, title);
		this.mId = id;
		this.body = body;
		this.recipients = recipients;
		this.msgBox = msgBox;
	}
	
	@SuppressWarnings("deprecation")
	public ListDisplayAttachments(AttachmentsAdapter adapter, int title, SmsHelper.DISPLAY_MODE displayMode, long id, PduBody body,
			ArrayList<String> recipients, int msgBox, Cursor mmsCursor) {
		this(adapter, title, displayMode, id, body, recipients, msgBox);
		this.mmsCursor = mmsCursor;
	}

	public ListDisplayAttachments(AttachmentsAdapter adapter, int title, SmsHelper.DISPLAY_MODE displayMode, long id, PduBody body,
			ArrayList<String> recipients, int msgBox, @SuppressWarnings("deprecation") MessageItem msgItem){
		this(adapter, title, displayMode, id, body, recipients, msgBox);
		this.msgItem = msgItem;
    }

	/**
	 * Keeps parts whose type is an image, exactly "text/x-vCard", or text, then orders them by
	 * rank. A null body gives an empty list.
	 */
	public static ArrayList<PduPart> getParts(PduBody body) {
		ArrayList<PduPart> list = new ArrayList<PduPart>();
		
		if (body != null) {
			final int partNum = body.getPartsNum();
			for (int i = 0; i < partNum; i++) {
				PduPart part = body.getPart(i);
				String contentType = new String(part.getContentType());
				if (ContentType.isImageType(contentType) ||
						(contentType != null && contentType.equals("text/x-vCard")) || ContentType.isTextType(contentType)) {
					list.add(part);
				}
			}
			
			// Collections.sort is stable, so parts with the same rank keep their body order;
			// example: [image, text/plain, vCard] becomes [text/plain, image, vCard].
			Collections.sort(list, new Comparator<PduPart>() {
				
				@Override
				public int compare(PduPart lhs, PduPart rhs) {
					if(lhs.equals(rhs))
						return 0;
					
					return rank(lhs) - rank(rhs);
				}
				
				private int rank(PduPart part) {
					String contentType = new String(part.getContentType());
					// Rank 0 for plain text parts and rank 1 for everything else, with a vCard
					// ranked 1 even if it counts as a text type.
					return (ContentType.isTextType(contentType) && ! "text/x-vCard".equals(contentType)) ? 0 : 1;
				}
			});
		}
		return list;
	}
	
	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		
		// Runs the query and update off the calling thread; an empty result returns early, and the
		// finally block still closes the cursor.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Cursor c = parent.getContentResolver().query(Uri.withAppendedPath(MmsHelper.Mms.CONTENT_URI, String.valueOf(mId)),
						null, null, null, null);
				boolean read = true;
			    if (c != null) {
			        try {
			            if (c.getCount() == 0) {
			                return;
			            }
	
			            c.moveToFirst();
	
			            read = c.getInt(c.getColumnIndex("read")) != 0;
			            Log.d("FragmentScreenListDisplayAttachments", "setMessageRead: read=" + read);
	
			            // Writes only when read is 0, and targets the row by its own _id appended
			            // to the MMS URI rather than by a selection.
			            if(! read){
			            	String mmsId = c.getString(c.getColumnIndex("_id"));
				            ContentValues values = new ContentValues();
				            values.put("seen", 1);
				            values.put("read", 1);
				            c.close();
				            parent.getContentResolver().update(
			            		Uri.withAppendedPath(MmsHelper.Mms.CONTENT_URI, mmsId),
			            		values, null, null);
			            }
			        } finally {
			        	c.close();
			        }
			    }
			}
		}).start();

		
		// A Handler built with no arguments uses the looper of the thread running onCreate. what 0
		// means import success and 1 means failure; each shows the first two strings of its array
		// as a yes/no screen.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    switch (msg.what) {
			        case 0:
			        	if(canDisplay)
			        		launchContextualMenuScreen(
			        			new FragmentScreenScrollYesNo(
			        					parent.getResources().getStringArray(R.array.garleza_sms_broadcast_import_successful)[0],
			        					parent.getResources().getStringArray(R.array.garleza_sms_broadcast_import_successful)[1]));
			        	break;
			        case 1:
			        	if(canDisplay)
			        		launchContextualMenuScreen(
		        				new FragmentScreenScrollYesNo(
		        						parent.getResources().getStringArray(R.array.garleza_sms_broadcast_import_failure)[0],
		        						parent.getResources().getStringArray(R.array.garleza_sms_broadcast_import_failure)[1]));
			        	break;
			        default:
			        	break;
			    }
			}
		};
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.garleza.extra.ACTION_IMPORT_VCARD_SUCCESSFUL");
		actionFilter.addAction("com.garleza.extra.ACTION_IMPORT_VCARD_FAILURE");
		// Registered on the parent activity, which must be the same object unregistered in
		// onDestroy.
		parent.registerReceiver(receiver, actionFilter);
	}
	
	@Override
	public void onDestroy() {
		// Set first, so that messages handled after this point are ignored even before the
		// receiver is gone.
		canDisplay = false;
		parent.unregisterReceiver(receiver);
		getAdapter().onDestroy();
		super.onDestroy();
	}
	
	private void launchAction(int position) {
		// Positions at or beyond getRealCount do nothing, and neither does a null part.
		if(position < getRealCount()){
			PduPart part = getAdapter().getPart(position);
			if(part != null){
				String contentType = new String(part.getContentType());
				// Checked in order image, vCard, text, so a vCard is never opened as plain text.
				if(ContentType.isImageType(contentType)){
					// On a Garleza ROM the photo app receives a file path or a URI. When the
					// isClariaZoomPlaystore check passes instead, it receives a path under
					// Downloads. If neither check passes, nothing happens.
					if(UtilityBox.isGarlezaRom(parent)){
						try {
							Intent intent = new Intent("com.garleza.action.LAUNCH_PHOTO");
							Uri dataUri = part.getDataUri();
							Log.d("FragmentScreenListDisplayAttachments", "dataUri=" + dataUri);
							String filepath = null;
							// A file-scheme URI is sent as a path; any other scheme is sent as the
							// URI itself. Any exception, including a failed launch, is logged and
							// ignored.
							if(dataUri.getScheme().equals("file")){
								filepath = dataUri.getPath();
							}
							Log.d("FragmentScreenListDisplayAttachments", "path=" + filepath);
							if(! TextUtils.isEmpty(filepath)){
								intent.putExtra("com.garleza.extra.IMAGE_FILEPATH", filepath);
							}
							else{
								intent.putExtra("com.garleza.extra.IMAGE_URI", dataUri);
							}
							startActivity(intent);
						}
						catch(Exception e){
							Log.e("FragmentScreenListDisplayAttachments", "No Garleza photo app or bad version", e);
						}
					}
					else if(UtilityBox.isClariaZoomPlaystore(parent)){
						// The expected copy lives in the Downloads directory under the part's
						// extracted file name; if it is missing, a menu for that part is shown
						// instead of the viewer.
						final String filepath = 
								Environment.getExternalStorageDirectory() + "/" +
								Environment.DIRECTORY_DOWNLOADS + "/" + MmsHelper.extractPartFilename(mId, part);
				        File file = new File(filepath);
						if (! file.exists()) {
				        	launchContextualMenuScreen(FragmentMenuMmsPictureAction.createInstance(mId, part));
			        	}
						else {
							Intent intent = new Intent("com.garleza.action.LAUNCH_PHOTO");
		    				intent.putExtra("com.garleza.extra.IMAGE_FILEPATH", filepath);
		    				startActivity(intent);
			            }
					}
				}
				else if("text/x-vCard".equals(contentType)){					
					Uri dataUri = part.getDataUri();
					Log.d("FragmentScreenListDisplayAttachments", "dataUri=" + dataUri);
					// The intent is limited to this app's package, and the service starts only if
					// the user confirms the yes/no warning through the Runnable.
					final Intent intent = new Intent("com.garleza.action.IMPORT_VCARD").setPackage(parent.getPackageName());
					if(dataUri.getScheme().equals("file")){
						String pathUri = dataUri.getPath();
						intent.putExtra("com.garleza.extra.EXTRA_PATH", pathUri);
					}
					else
						intent.putExtra("com.garleza.extra.EXTRA_URI", dataUri);
					
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(
							parent.getResources().getStringArray(R.array.garleza_sms_warning_import_contact)[0],
							parent.getResources().getStringArray(R.array.garleza_sms_warning_import_contact)[1], new Runnable() {
                                @Override         
                                public void run() {
                                       parent.startService(intent);
                                }
					}), true);						
				}
				else if (ContentType.isTextType(contentType)){
					// The part bytes are decoded with the platform default charset and prefixed
					// with the adapter's on-screen or spoken header.
					final String text = new String(part.getData());
					final String moreInfo_display = getAdapter().getMoreInfo(true);
					final String moreInfo_read = getAdapter().getMoreInfo(false);
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
							new FragmentMmsDetail(
								mId,
								moreInfo_display + text,
								moreInfo_read + text, getAdapter().getParts(), recipients, msgBox, mmsCursor), true);
				}
			}
		}
	}
	
	@Override
	public boolean setDividerVisible(){
		return true;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key){
		super.handleKeyEvent(key);
		
		switch(key){
		case YES :
			// Keyboard selection uses the list's current cursor index, while touch uses the
			// clicked position.
			launchAction(getIndexCursor());
			break;
		case MENU:
			launchContextualMenuScreen(getGlobalMenuScreen());
			break;
		default :
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In blind mode clicks are ignored and only key events select items.
		if(! isBlindMode()) {
            vibrate();
			launchAction(position);
		}
	}
		
	
	@Override
	public FragmentScreen getGlobalMenuScreen(){
		FragmentScreen fs = null;
		// Boxes 2 and 4 pass true as the first flag. The second flag is true only for a single
		// recipient whose lookup returns an empty cursor; a null cursor or several recipients give
		// false.
		if(msgBox == 4 || msgBox == 2){
			if(recipients.size() == 1){
				boolean isNewContact = false;
				
				Cursor cursor = parent.getContentResolver().query(
						Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(recipients.get(0))), null, null, null, null);
				if(cursor != null && cursor.getCount() < 1)
					isNewContact = true;
				
				if(cursor != null)
					cursor.close();
				
				if(isNewContact)
					fs = MenuDisplayAttachment.createInstance(true, true,
							mId, getAdapter().getParts(), recipients, msgItem, mmsCursor);
			}
			
			if(fs == null) fs = MenuDisplayAttachment.createInstance(true, false,
					mId, getAdapter().getParts(), recipients, msgItem, mmsCursor);
		}
		else{
			if(recipients.size() == 1){
				
				
				Cursor cursor = parent.getContentResolver().query(
						Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(recipients.get(0))), null, null, null, null);
				
				boolean isNewContact = false;
				if(cursor != null && cursor.getCount() < 1)
					isNewContact = true;
				
				if(cursor != null)
					cursor.close();
				
				if(isNewContact)
					fs = MenuDisplayAttachment.createInstance(false, true,
							mId, getAdapter().getParts(), recipients, msgItem, mmsCursor);
			}
			
			if(fs == null)
				fs = MenuDisplayAttachment.createInstance(false, false,
						mId, getAdapter().getParts(), recipients, msgItem, mmsCursor);
		}
		return fs;
	}
	
	@Override
	public AttachmentsAdapter getAdapter(){
		// Safe only when the adapter passed to the constructor was an AttachmentsAdapter.
		return (AttachmentsAdapter) super.getAdapter();
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LIST_WITHMENU;
	}
}

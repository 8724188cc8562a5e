/*
 * A contextual menu for a message-box screen: it deletes one message or a whole box, opens a new
 * message, moves to other boxes and switches between SMS and MMS views. The shared state is the
 * int "pref_temp_mode" in the "sms_preferences" preferences: 0 selects SMS content and adapters,
 * and any other value selects MMS. menu_sms_goto flips it. mType holds the box type codes of the
 * calling screen, and its length picks the path: 3 for the combined box, 2 for the SMS sending
 * box, 1 for a single box. Deletes run only after a yes/no confirmation.
 */
package com.garleza.sms.fragments.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.sms.MmsApp;
import com.garleza.sms.R;
import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.MmsBoxAdapter;
import com.garleza.sms.adapters.SmsBoxAdapter;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.FragmentMessageBox;
import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.imported.transaction.MmsMessageSender;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.MmsHelper.Mms;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.sms.utilities.SmsHelper.DISPLAY_MODE;
import com.garleza.sms.utilities.SmsHelper.Sms;
import com.garleza.sms.utilities.SmsMmsConstants;
import com.garleza.utilities.UtilityBox;

public class FragmentSmsBoxContextual extends FragmentScreenListContextual {
	private static final String TAG = FragmentSmsBoxContextual.class.getName();
	/**
	 * Set only by the four-argument constructor; DeleteAllRunnable does nothing when it is null or
	 * empty, while deleteAll and menu_sms_goto index it directly and need at least one element.
	 */
	private int[] mType;
	
	public FragmentSmsBoxContextual() {
	}
	
	public FragmentSmsBoxContextual(int menuType, int layoutForList, int title, int[] type) {
    	super(menuType, layoutForList, title, true);
    	mType = type;
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	@Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
        	// The remove item's extra text uses the "body" and "address" arguments; the second
        	// variant shows the address through explodeNumber unless isFormated holds. Any
        	// throwable here, such as missing arguments, is printed and setup goes on.
        	String address = getArguments().getString("address");
        	setExtra(
	           		R.array.garleza_sms_menu_sms_box_remove,
		        		" (" + getArguments().getString("body") + " "
		        			 + address + ")",
		        		" (" + getArguments().getString("body") + " "
		        			 + ((UtilityBox.isFormated(address))?address:UtilityBox.explodeNumber(address)) + ")");
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        // The goto item is labelled with the opposite mode: SMS mode shows the goto-MMS text, and
        // MMS mode shows the goto-SMS text.
        boolean isSms = activity.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0;
    	if (isSms)
    		setExtra(R.array.garleza_sms_menu_sms_goto,
    				getResources().getStringArray(R.array.garleza_sms_goto_mms)[0],
	        		getResources().getStringArray(R.array.garleza_sms_goto_mms)[1]);
    	else
    		setExtra(R.array.garleza_sms_menu_sms_goto,
    				getResources().getStringArray(R.array.garleza_sms_goto_sms)[0],
	        		getResources().getStringArray(R.array.garleza_sms_goto_sms)[1]);
    }
     
	public void removeMessage(int selectedPosition) {
		// Each editing action goes ahead only when this helper returns true.
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
	        // A missing or empty "_id" leads to the error screen below instead of a delete.
	        if (!TextUtils.isEmpty(getArguments().getString("_id"))){
		        final boolean isSms = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0;
			    String[] messages = parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
		        String mmsBody = getArguments().getString("body");
		        if (mmsBody == null)
		        	mmsBody = "";
		        // The body is substituted for $mms only in encoded form, and each result is then
		        // decoded, so the body never goes raw through replaceAll.
		        mmsBody = MmsHelper.encodeStringByMarker(mmsBody);
		        String messageLine1 = MmsHelper.decodeStringByMarker(messages[0].replaceAll("\\$mms", mmsBody));
		        String messageLine2 = MmsHelper.decodeStringByMarker(messages[1].replaceAll("\\$mms", mmsBody));
		    	FragmentScreenScrollYesNo frag = new FragmentScreenScrollYesNo(messageLine1, messageLine2,
		    			new Runnable() {
		    				@Override
		    				public void run() {
		    					try {
		    						if (isSms) {
		    							// The SMS delete appends the id string to the SMS content
		    							// URI, then refreshes DraftCache.
		    							int res = parent.getContentResolver().delete(Uri.withAppendedPath(SmsHelper.Sms.CONTENT_URI, getArguments().getString("_id")), null, null);
			    						Log.e("SmsDB", res + " rows deleted id="
										+ getArguments().getString("_id"));
		    				            DraftCache.getInstance().refresh();
		    						}
		    						else {
		 		                        // In MMS mode the id is parsed as a long, and a bad value
		 		                        // is caught below. Slideshow thumbnails and the cached PDU
		 		                        // are removed before the row is deleted.
		 		                        Uri msgUri = ContentUris.withAppendedId(MmsHelper.Mms.CONTENT_URI, Long.parseLong(getArguments().getString("_id")));
		 		                        // Clean up the parts of the slideshow
		 		                        SlideshowModel mSlideshow = SlideshowModel.createFromMessageUri(parent, msgUri);
		 		                        MmsMessageSender.removeThumbnailsFromCache(mSlideshow);
		 		                        MmsApp.getApplication().getPduLoaderManager().removePdu(msgUri);
		 								int res = parent.getContentResolver().delete(msgUri, null, null);
		        						Log.d(TAG, "DeleteAllRunnable: " + res + " rows deleted");
		    						}
		    					} catch (Throwable e) {
		    						Log.e("SmsDB", "", e);
		    					}
		    					// Runs whether the delete succeeded or threw, so the menu is
		    					// closed in every case.
		    					parent.runOnUiThread(new FinisherRunnable());
		    				}
		    		    });
		    	launchContextualMenuScreen(frag);
	        }
	    	else {
		        String messages[] = parent.getResources().getStringArray(R.array.garleza_sms_error_no_message_to_delete);
		        String messageLine1 = messages[0];
		        String messageLine2 = messages[1];
		    	FragmentScreenListYesNoSynchronous frag = new FragmentScreenListYesNoSynchronous(messageLine1, messageLine2,
		    			new YesActionRunnable());
		    	launchContextualMenuScreen(frag);
	    	}
		}
    }
	
	public void writeMessage(int selectedPosition) {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
	    	FragmentScreen toLaunch = new FragmentChooseRecipient();
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
    }
	
	public void goToInbox(int selectedPosition) {
		boolean isSms = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0;
		if (isSms) {
	    	SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	// The int array is the box type filter passed to FragmentMessageBox; single-element
	    	// arrays mark a single box for deleteAll and menu_sms_goto.
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{1}, R.array.garleza_sms_sms_inbox_title, DISPLAY_MODE.SMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
		else {
			MmsBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{1}, R.array.garleza_sms_mms_inbox_title, DISPLAY_MODE.MMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
    }
    
	public void goToOutbox(int selectedPosition) {
		boolean isSms = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0;
		if (isSms) {
	    	SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{2}, R.array.garleza_sms_sms_outbox_title, DISPLAY_MODE.SMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
		else {
			MmsBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{2}, R.array.garleza_sms_mms_outbox_title, DISPLAY_MODE.MMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
	}
	
	public void goToDraftbox(int selectedPosition) {
		boolean isSms = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0;
		if (isSms) {
			SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{3}, R.array.garleza_sms_sms_draft_title, DISPLAY_MODE.SMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
		else {
			MmsBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{3}, R.array.garleza_sms_mms_draft_title, DISPLAY_MODE.MMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
    }
	
	public void goToSendingBox() {
		boolean isSms = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0;
		if (isSms) {
			SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	// The SMS sending box uses two codes and the MMS one uses one; this two-element length
	    	// is how DeleteAllRunnable and menu_sms_goto recognise the SMS sending box.
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{4, 6}, R.array.garleza_sms_sms_sending_title, DISPLAY_MODE.SMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
		else {
			MmsBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	    	FragmentScreen toLaunch = new FragmentMessageBox(adapter, new int[]{4}, R.array.garleza_sms_mms_sending_title, DISPLAY_MODE.MMS);
	    	launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
		}
	}
    
	public void goToParameters() {
		FragmentScreen toLaunch = new FragmentSmsParameters(R.array.garleza_sms_sms_parameters_menu,
				R.layout.layout_list_item, R.array.garleza_sms_sms_parameters_title);
		launchNewFragment(FragmentScreenType.SCREEN, toLaunch, true);
    }
    
    class YesActionRunnable implements Runnable {
    	@Override
		public void run() {
    		parent.runOnUiThread(new FinisherRunnable());
    	}
    }
    
    /**
     * If the target fragment is a FragmentMessageBox, it is registered again as its adapter's
     * interface. Any throwable is swallowed so finishCurrentFragment(2) still runs.
     */
    class FinisherRunnable implements Runnable {
    	@Override
		public void run() {
    		try {
	    		Fragment f = getTargetFragment();
	    		if (f instanceof FragmentMessageBox) {
	    			FragmentMessageBox frag = (FragmentMessageBox) f;
	    			frag.getAdapter().setMessageBoxAdapterInterface(frag);
	    		}
    		} catch (Throwable t) {}
    		parent.finishCurrentFragment(2);
    	}
    }

    public class DeleteAllRunnable implements Runnable {
        
        @Override
		public void run () {
        	SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
	        // Both modes build a where clause from mType; in SMS mode each branch deletes right
	        // away.
	        if ((mType != null) && (mType.length > 0)) {
		        String where = null;
		        boolean isSms = prefs.getInt("pref_temp_mode", 0) == 0;
		        if (isSms) {
			        // Length 3 and length 2 use fixed clauses; length 1 deletes only for codes 1
			        // to 3, so {4} in SMS mode deletes nothing. DraftCache is refreshed only for
			        // clauses that include type=3.
			        if (mType.length == 3) {
			        	where = "type=1 OR type=3 OR type=5";
			        	parent.getContentResolver().delete(Sms.CONTENT_URI, where, null);
			            DraftCache.getInstance().refresh();
			        }
			        else if (mType.length == 2) {
			        	where = "type=4 OR type=6";
			        	parent.getContentResolver().delete(Sms.CONTENT_URI, where, null);
			        }
			        else {
			        	if (mType[0] == 1) {
			        		where ="type=1";
			        		parent.getContentResolver().delete(Sms.CONTENT_URI, where, null);
			        	}
			        	else if (mType[0] == 2) {
			        		where ="type=2";
			        		parent.getContentResolver().delete(Sms.CONTENT_URI, where, null);
			        	}
			        	else if (mType[0] == 3) {
			        		where ="type=3";
			        		parent.getContentResolver().delete(Sms.CONTENT_URI, where, null);
			        		DraftCache.getInstance().refresh();
			        	}
			        }
		        }
		        else {
			        // MMS mode has no length-2 case, so {4, 6} falls through to mType[0] and gives
			        // "msg_box=4".
			        if (mType.length == 3) {
			        	where = "msg_box=1 OR msg_box=3 OR msg_box=4";
			        }
			        else {
			        	if (mType[0] == 1) {
			        		where ="msg_box=1";
			        	}
			        	else if (mType[0] == 2) {
			        		where ="msg_box=2";
			        	}
			        	else if (mType[0] == 3) {
			        		where ="msg_box=3";
			        	}
			        	else if (mType[0] == 4) {
			        		where ="msg_box=4";
			        	}
			        }
		            // Each matching MMS gets its thumbnails and cached PDU removed before the bulk
		            // delete; a failure on one row is logged and the loop goes on. The cursor is
		            // closed in finally.
		            Cursor c =  parent.getContentResolver().query(Mms.CONTENT_URI, null, where, null, null);
 					if (c != null) {
 						try {
 							if (c.getCount() != 0) {
 								while (c.moveToNext()) {
                                    try {
                                        Uri msgUri = ContentUris.withAppendedId(Mms.CONTENT_URI, c.getLong(c.getColumnIndex("_id")));
                                        // Clean up the parts of the slideshow
                                        SlideshowModel mSlideshow = SlideshowModel.createFromMessageUri(parent, msgUri);
                                        MmsMessageSender.removeThumbnailsFromCache(mSlideshow);
                                        MmsApp.getApplication().getPduLoaderManager().removePdu(msgUri);
									} catch(Exception e) {
										Log.e(TAG, "", e);
									}
 								}
 							}
 						}
 						finally {
 			                c.close();
 						}
 					}
 					// Uses the same where clause, after the cursor has been closed.
 					int res = parent.getContentResolver().delete(Mms.CONTENT_URI, where, null);
 					Log.d(TAG, "DeleteAllRunnable: " + res + " rows deleted");
		        }
	        }
        }
    }
    
    public void deleteAll() {
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			String messageLine1 = parent.getResources().getStringArray(R.array.garleza_sms_warning_delete_step_1)[0];
			String messageLine2 = parent.getResources().getStringArray(R.array.garleza_sms_warning_delete_step_1)[1];
			String displayName = "";
			String readName = "";
			String[] box_name_displays = parent.getResources().getStringArray(R.array.garleza_sms_name_box_display);
			String[] box_name_reads = parent.getResources().getStringArray(R.array.garleza_sms_name_box_read);
			// The combined box reads entry 0 of both name arrays; otherwise mType[0] indexes them,
			// e.g. {2} reads entry 2, so each array needs an entry for every code used.
			if (mType.length == 3) {
				displayName = box_name_displays[0];
				readName = box_name_reads[0];
			}
			else {
				displayName = box_name_displays[mType[0]];
				readName = box_name_reads[mType[0]];
			}
	
			messageLine1 = messageLine1.replace("$box_name", displayName);
			messageLine2 = messageLine2.replace("$box_name", readName);
			
			FragmentScreenScrollYesNo frag = new FragmentScreenScrollYesNo(messageLine1, messageLine2,
					new Runnable() {
	            		@Override
	            		public void run() {
					    	// The confirmed delete is posted to the UI thread, and the deletes run
					    	// there. Unlike removeMessage, nothing closes the menu afterwards.
					    	parent.runOnUiThread(new DeleteAllRunnable());
	            		}
			});
			launchContextualMenuScreen(frag);
		}
    }
    
    public void menu_sms_goto() {
    	SharedPreferences prefs = parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
    	boolean isSms = prefs.getInt("pref_temp_mode", 0) == 0;
    	if (isSms) {
			// commit writes the flipped mode synchronously, before the new screen is built, so
			// that screen and later menus see the new value.
			Editor ed = prefs.edit();
			ed.putInt("pref_temp_mode", 1);
	        ed.commit();
	        MessageBoxAdapter adapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	        // SMS to MMS: a single box keeps its codes with a title from SmsBoxToMmsTitle, {1,3,5}
	        // becomes {1,3,4}, and the sending box {4,6} becomes {4}.
	        if (mType.length == 1) {
		    	launchNewFragment(FragmentScreenType.SCREEN,
		    			new FragmentMessageBox(adapter, mType, SmsMmsConstants.SmsBoxToMmsTitle(mType[0]), DISPLAY_MODE.MMS), false);
	        }
	        else if (mType.length == 3) {
		    	launchNewFragment(FragmentScreenType.SCREEN,
		    			new FragmentMessageBox(adapter, new int[] { 1, 3, 4 },
		    					R.array.garleza_sms_mms_mainbox_title, DISPLAY_MODE.MMS), false);
	        }
	        else if (mType.length == 2) {
	        	launchNewFragment(FragmentScreenType.SCREEN,
		    			new FragmentMessageBox(adapter, new int[] { 4 }, R.array.garleza_sms_mms_sending_title, DISPLAY_MODE.MMS), false);
	        }
		}
		else {
    		Editor ed = prefs.edit();
			ed.putInt("pref_temp_mode", 0);
	        ed.commit();
	        SmsBoxAdapter adapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
	        // MMS to SMS: the MMS sending box {4} has length 1, so the code-4 check brings back
	        // {4, 6}; other single codes keep their array with a title from MmsBoxToSmsTitle.
	        if (mType.length == 1) {
	        	if (mType[0] == 4) {
	        		launchNewFragment(FragmentScreenType.SCREEN,
			    			new FragmentMessageBox(adapter, new int[] { 4, 6 }, R.array.garleza_sms_sms_sending_title, DISPLAY_MODE.SMS), false);
	        	}
	        	else {
			    	launchNewFragment(FragmentScreenType.SCREEN,
			    			new FragmentMessageBox(adapter, mType, SmsMmsConstants.MmsBoxToSmsTitle(mType[0]), DISPLAY_MODE.SMS), false);
	        	}
	        }
	        else if (mType.length == 3) {
		    	launchNewFragment(FragmentScreenType.SCREEN,
		    			new FragmentMessageBox(adapter, new int[] { 1, 3, 5 },
		    					R.array.garleza_sms_sms_mainbox_title, DISPLAY_MODE.SMS), false);
	        }
		}
    }

}

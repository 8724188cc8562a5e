/*
 * Shows the list of conversation threads and keeps it current by rerunning an async query whenever
 * the screen resumes or anything under the all-threads content URI changes. Query results reach
 * the adapter through the query handler's callback, and every adapter data change starts an audio
 * readout. Clicks and key events open the compose flow, a conversation, or a menu, depending on
 * the selected index. Deleting a thread runs as a background task that handles read reports first
 * and then starts the delete through the same query handler. onCreate must run first, because it
 * creates the handler, callbacks and observers that later methods use.
 */
package com.garleza.sms.fragments.conversations;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.providers.ParametersInstance;
import com.garleza.sms.R;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.conversations.menu.FragmentThreadOptions;
import com.garleza.sms.fragments.menu.FragmentSmsParameters;
import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.sms.utilities.SmsMmsAndroidNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FragmentListThreads extends FragmentScreenListDynamic {

	private ThreadListQueryHandler mQueryHandler;
	private Handler mHandler;
	private ThreadObserver observer;
	private DataSetObserver adapterObserver = null;

	private ThreadListCallback callback = null;

	public static FragmentListThreads create(Context parent){
		// The flag is true in blind mode or when the keyboard mode is anything other than 2; blind
		// mode off with mode 2 gives false.
		boolean displayOnScroll = ParametersInstance.BLIND_MODE(parent) || ParametersInstance.VI_KEYBOARD_MODE(parent) != 2;
		ThreadsAdapter adapter = new ThreadsAdapter(parent, displayOnScroll);
		return new FragmentListThreads(adapter);
	}

	private FragmentListThreads(ThreadsAdapter adapter){
		super(adapter, R.array.garleza_sms_threads_list_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is bound to the thread running onCreate, and the query handler posts through
		// it.
		mHandler = new Handler();

		//Create query handler
		mQueryHandler = new ThreadListQueryHandler(parent, mHandler, new ThreadListQueryHandler.QueryHandlerCallback(){

			@Override
			public void changeCursor(Cursor cursor) {
				// Each finished query replaces the adapter's cursor wholesale.
				FragmentListThreads.this.getAdapter().setCursor(cursor);
			}

			@Override
			public void exit() {
				parent.finishCurrentFragment();
			}
			
		});
		
		//create callback
		callback = new ThreadListCallback(){

			@Override
			public void delete(long id) {
				// DeleteThreadListener takes a collection, so the single id is wrapped; a null
				// collection would instead delete every thread.
				Collection<Long> idList = new ArrayList<Long>();
				idList.add(id);
				new DeleteThreadListener(idList, mQueryHandler, parent).execute();
			}
			
		};
		
		//create adapter observer
		this.adapterObserver = new DataSetObserver(){
			
			@Override
			public void onChanged() {
				Log.d("FragmentListThreads", "onChanged");
				launchAudioTask(52, FragmentListThreads.this.getAudioToReadOnScroll());
			}
			
		};
		// Registered here and removed in onDestroy, so each data change while the fragment lives
		// triggers an audio readout.
		this.getAdapter().registerDataSetObserver(this.adapterObserver);
		
		//Create conversation observer
		observer = new ThreadObserver(null);
		// Passing true also reports changes to descendant URIs, so edits inside any single thread
		// trigger a requery.
		parent.getContentResolver().registerContentObserver(Conversation.sAllThreadsUri, true, observer);
	}
	
	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> tempMap = super.getDestinationTypesList();
		// Extends the base mapping so that DEL is treated as a SCREEN destination.
		tempMap.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return tempMap;
	}

	/**
	 * Returns the list adapter as a ThreadsAdapter.
	 */
	@Override
	public ThreadsAdapter getAdapter(){
		return (ThreadsAdapter)super.getAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-evaluated on each resume, so a change to blind or keyboard mode shows or hides the
		// compose row.
		this.getAdapter().setComposeButtonEnabled(parent.isBlindMode || this.getZoomKeyboardMode() != 2);
		// When resume the thread list, always start an opening query in order to
		// make sure we show the latest thread list.
		mQueryHandler.startAsyncQuery();
		SmsMmsAndroidNotification.cancelNotification(this.getCurrentContext());
	}

	@Override
	public void onDestroy() {
		// Both observers are removed before the base teardown, so no change callback reaches a
		// destroyed fragment.
		this.getAdapter().unregisterDataSetObserver(this.adapterObserver);
		parent.getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		// Rows at or past getRealCount are ignored, and in blind mode touches are ignored
		// entirely.
		if(position < this.getRealCount() && !this.parent.isBlindMode){
			vibrate();
			this.setIndexCursor(position);
			this.launchAction(position);
		}
	}

	@Override
	public boolean setDividerVisible() {
		return true;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum type) {
		super.handleKeyEvent(type);
		switch(type){
		case YES:
			this.launchAction(getIndexCursor());
			break;
		case MENU:
			if(this.getIndexCursor() < this.getRealCount()){
				try{
					int indexCursor = this.getIndexCursor();
					// Index 0 is the compose row only when the compose button is enabled; there
					// the menu key opens the global menu instead of thread options.
					if(indexCursor == 0 && this.getAdapter().isComposeButtonEnabled()){
						FragmentScreen screen = this.getGlobalMenuScreen();
						launchContextualMenuScreen(screen);
					}else{
						Conversation conv = getAdapter().getConversation(indexCursor);
						FragmentScreen screen = new FragmentThreadOptions(conv, this.callback);
						launchContextualMenuScreen(screen);
					}
				}catch(Throwable e){
					Log.e("FragmentListThreads", "", e);
				}

			}
			break;
		case DEL:
			if(this.getIndexCursor() > 0 && this.getIndexCursor() < this.getRealCount()){
			}
			break;
		case ONE:
			this.writeMessage();
			break;
		default:
		}
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentSmsParameters(R.array.garleza_sms_sms_parameters_conversation_menu, R.layout.layout_list_item, R.array.garleza_sms_sms_parameters_title);
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return new FragmentKeyboard.NavigationKeyboardBuilder()
		.addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue063", FragmentKeyboard.KeyboardEventEnum.YES)
		.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
		.buildAsList();
	}

	class ThreadObserver extends ContentObserver {
		public ThreadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Forwards the older one-argument callback so that both callback forms trigger a
			// requery.
			this.onChange(selfChange, null);
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Log.d("FragmentListThreads", "selfchange="+selfChange+" uri="+uri);
			// The requery is skipped if no query handler exists yet.
			if (mQueryHandler != null) {
				mQueryHandler.startAsyncQuery();
			}
		}
	}

	private void launchAction(int indexCursor){
		// With compose enabled, index 0 calls writeMessage and index 2 opens the conversation the
		// adapter returns for 2; a null conversation opens nothing.
		if(indexCursor < getRealCount()){
			if(indexCursor == 0 && this.getAdapter().isComposeButtonEnabled()){
				this.writeMessage();
			}else{
				Conversation selectedConv = this.getAdapter().getConversation(indexCursor);
				if(selectedConv != null){
					FragmentScreen newScreen = FragmentListMessages.create(this.parent, selectedConv);
					this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, newScreen, true);
				}
			}
		}
	}

	public void writeMessage(){
		// The recipient chooser opens only when the helper returns true.
		boolean success = SmsHelper.launchWarningIfNotDefaultAPplication(parent, this);
		if(success){
			FragmentChooseRecipient newScreen = new FragmentChooseRecipient();
			this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, newScreen, true);
		}
	}
	
	@Override
	public FragmentScreen.LanguageType getLanguageType() {
		return FragmentScreen.LanguageType.DYNAMIC;
	}

	/**
	 * Lets the thread options screen request deletion without holding a reference to this
	 * fragment.
	 */
	public interface ThreadListCallback{
		public void delete(long id);
	}
	
	/**
	 * The query handler that receives the delete is the same one that requeries the list.
	 */
	public static class DeleteThreadListener extends AsyncTask<Void, Void, Void>{

		private final Collection<Long> mThreadIds;
		private final Conversation.ConversationQueryHandler mHandler;
		private final Context mContext;
		private boolean mDeleteLockedMessages;

		public DeleteThreadListener(Collection<Long> threadIds, Conversation.ConversationQueryHandler handler, Context context) {
			mThreadIds = threadIds;
			mHandler = handler;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... none) {
			// 129: read status "deleted without being read"
			MmsHelper.handleReadReport(mContext, mThreadIds, 129,
					new Runnable() {
				@Override
				public void run() {
					int token = 1801;
					// A null id collection means delete all threads, after which the draft cache
					// is refreshed; otherwise only the listed threads are deleted.
					if (mThreadIds == null) {
						Conversation.startDeleteAll(mHandler, token, mDeleteLockedMessages);
						DraftCache.getInstance().refresh();
					} else {
						Conversation.startDelete(mHandler, token, mDeleteLockedMessages,
								mThreadIds);
					}
				}
			});
			return null;
		}

	}
	
}

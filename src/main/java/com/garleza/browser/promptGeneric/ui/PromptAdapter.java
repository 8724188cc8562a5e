/*
 * Flattens a Prompt into list rows in a fixed order: the prompt text (when non-empty), then its
 * list items, then its inputs, then its buttons. getItem, getItemViewType and getSpeak all walk
 * the same offsets. getView picks or reuses a view by type, binds the data, then applies the bold
 * font, user text size and theme colours. updatePrompt posts a notifyDataSetChanged through the
 * inner handler so rows rebind on the looper thread.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.CheckboxInput;
import com.garleza.browser.promptGeneric.DateTimeInput;
import com.garleza.browser.promptGeneric.EditInput;
import com.garleza.browser.promptGeneric.LabelInput;
import com.garleza.browser.promptGeneric.MenuListInput;
import com.garleza.browser.promptGeneric.Prompt;
import com.garleza.browser.promptGeneric.PromptButton;
import com.garleza.browser.promptGeneric.PromptList;
import com.garleza.browser.promptGeneric.PromptListItem;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class PromptAdapter extends ListAbstractAdapter {

	/**
	 * Type codes stay within 0..8 to match getViewTypeCount; 0 means an empty or unknown row.
	 */
	final static int VIEW_TEXT = 1 ;
	final static int VIEW_BUTTON = 7 ;
	final static int VIEW_CHECKBOX = 2 ;
	final static int VIEW_DATE_TIME = 3 ;
	final static int VIEW_EDIT_TEXT = 4 ;
	final static int VIEW_LABEL = 5 ;
	final static int VIEW_MENU_LIST = 6 ;
	final static int VIEW_LIST_ITEM = 8 ;
	
	private final EventManager eventManager = new EventManager() ;
	
	private final Prompt prompt ;
	private final PromptList promptList ;
	/**
	 * Counts are read once in the constructor, so the adapter assumes the prompt gains or loses no
	 * rows while it is shown.
	 */
	private final int textCount ;
	private final int itemsCount ;
	private final int inputsCount ;
	private final int buttonsCount ;
	private final int totalCount ;
	
	public PromptAdapter(Context context, Prompt prompt) {
		super(context, 0) ;
		this.prompt = prompt ;
		final String text = this.prompt.getText() ;
		// A null or empty text takes no row.
		if ( text != null && text.length() > 0 ) {
			this.textCount = 1 ;
		} else {
			this.textCount = 0 ;
		}
		promptList = this.prompt.getPromptList() ;
		this.itemsCount = promptList.numberOfItems() ;
		this.inputsCount = this.prompt.numberOfInputs() ;
		this.buttonsCount = this.prompt.numberOfButtons() ;
		this.totalCount = this.textCount + this.itemsCount + this.inputsCount + this.buttonsCount ;
	}

	@Override
	public Object getItem(int position) {
		if ( position < 0 ) {
			return null ;
		}
		if ( position < textCount ) {
			return prompt.getText() ;
		} 
		position -= textCount ;
		if ( position < itemsCount ) {
			return promptList.getPromptListItem(position) ;
		}
		position -= itemsCount ;
		if ( position < inputsCount ) {
			return prompt.getPromptInput(position) ;
		}
		position -= inputsCount ;
		if ( position < buttonsCount ) {
			return prompt.getButton(position) ;
		}
		return null ;
	}
	
	@Override
	public int getItemViewType(int position) {
		if ( position < 0 ) {
			return 0 ;
		}
		if ( position < textCount ) {
			return 1 ;
		}
		position -= textCount ;
		if ( position < itemsCount ) {
			return VIEW_LIST_ITEM ;
		}
		position -= itemsCount ;
		if ( position < inputsCount ) {
			// Date and time variants share one view, as do number, password and plain text inputs;
			// any other input type falls through to 0.
			switch ( prompt.getPromptInput(position).getPromptInputType() ) {
			case CHECKBOX :
				return VIEW_CHECKBOX ;
			case DATE :
			case TIME :
			case DATE_TIME :
			case DATE_TIME_LOCAL :
			case MONTH :
			case WEEK :
				return VIEW_DATE_TIME ;
			case NUMBER :
			case PASSWORD :
			case EDIT_TEXT :
				return VIEW_EDIT_TEXT ;
			case MENU_LIST :
				return VIEW_MENU_LIST ;
			case LABEL :
				return VIEW_LABEL ;
			}
			return 0 ;
		}
		position -= inputsCount ;
		if ( position < buttonsCount ) {
			return VIEW_BUTTON ;
		}
		return 0 ;
	}
	
	@Override
	public int getRealCount() {
		return totalCount ;
	}

	/**
	 * The prompt text is spoken as is; other rows speak their own getSpeak text for this context.
	 */
	public String getSpeak(int position) {
		if ( position < 0 ) {
			return null ;
		}
		if ( position < textCount ) {
			return prompt.getText()  ;
		}
		position -= textCount ;
		if ( position < itemsCount ) {
			return promptList.getPromptListItem(position).getSpeak(mContext) ;
		}
		position -= itemsCount ;
		if ( position < inputsCount ) {
			return prompt.getPromptInput(position).getSpeak(mContext) ;
		}
		position -= inputsCount ;
		if ( position < buttonsCount ) {
			return prompt.getButton(position).getSpeak(mContext) ;
		}
		return null ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object dataView = getItem( position ) ;
		int viewType = getItemViewType(position);
		// A recycled view is kept only when its Integer tag equals the needed type; otherwise a
		// new view is made. Every type in 0..8 has a case, so convertView is never null
		// afterwards.
		if ( convertView == null || convertView.getTag() == null || ! convertView.getTag().equals(viewType) ) {
			switch ( viewType ) {
			case 0 :
				convertView = new TextView(mContext) ;
				break ;
			case VIEW_TEXT :
				convertView = new TextView(mContext) ;
				break ;
			case VIEW_LIST_ITEM :
				convertView = new PromptListItemView(mContext) ;
				break ;
			case VIEW_CHECKBOX :
				convertView = new CheckboxInputView(mContext) ;
				break ;
			case VIEW_DATE_TIME :
				convertView = new DateTimeInputView(mContext) ;
				break ;
			case VIEW_EDIT_TEXT :
				convertView = new EditInputView(mContext) ;
				break ;
			case VIEW_MENU_LIST :
				convertView = new MenuListInputView(mContext) ;
				break ;
			case VIEW_LABEL :
				convertView = new TextView(mContext) ;
				break ;
			case VIEW_BUTTON :
				convertView = new PromptButtonView(mContext) ;
				break ;
			}
		} 
		// Each custom view's setter posts its own update, so its text appears on a later pass of
		// the looper.
		convertView.setTag(viewType) ;
		switch ( viewType ) {
		case 0 :
			((TextView)convertView).setText("") ;
			break ;
		case VIEW_TEXT :
			((TextView)convertView).setText((String)dataView) ;
			break ;
		case VIEW_LIST_ITEM :
			((PromptListItemView)convertView).setPromptListItem((PromptListItem)dataView) ;
			break ;
		case VIEW_CHECKBOX :
			((CheckboxInputView)convertView).setCheckboxInput((CheckboxInput)dataView ) ;
			break ;
		case VIEW_DATE_TIME :
			((DateTimeInputView)convertView).setDateTimeInput((DateTimeInput)dataView ) ;
			break ;
		case VIEW_EDIT_TEXT :
			((EditInputView)convertView).setEditInput((EditInput)dataView ) ;
			break ;
		case VIEW_MENU_LIST :
			((MenuListInputView)convertView).setMenuListInput((MenuListInput)dataView ) ;
			break ;
		case VIEW_LABEL :
			((TextView)convertView).setText(((LabelInput)dataView).getText()) ;
			break ;
		case VIEW_BUTTON :
			((PromptButtonView)convertView).setPromptButton((PromptButton)dataView) ;
			break ;
			
		}
		
		// Every view built here extends TextView, so the cast holds for all rows; styling runs
		// after binding on each call.
		TextView textView = (TextView) convertView ;
		textView.setTypeface(Typeface.DEFAULT_BOLD) ;
		textView.setTextSize(TextSizeWrapper.getTextSize(0)) ;
		textView.setTextColor(GarlezaThemeUtils.getForegroundColor(mContext)) ;
		textView.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(mContext)) ;
		
		
		textView.invalidate() ;
		
		return convertView ;
	
	}

	@Override
	public int getViewTypeCount() {
		// One more than the largest type code, as ListView needs types in 0..count-1.
		return 9 ;
	}
	
	/**
	 * Called after a row's model changes; ListView then calls getView again and rebinds each
	 * visible row.
	 */
	public void updatePrompt(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the adapter.
	 */
	class EventManager extends Handler {
		final static int UP_UPDATE = 0 ;
		final static int UP_INVALIDATE = 1 ;
		
		@Override
		public void handleMessage(Message message) {
			switch ( message.what ) {
			case UP_UPDATE:
				notifyDataSetChanged() ;
				break ;
			case UP_INVALIDATE:
				notifyDataSetInvalidated();
				break;
			}
		}
	}
	
}

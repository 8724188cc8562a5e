package com.garleza.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.listeners.HandleKeyEventTransformer;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.listeners.menu.MenuListener;
import com.garleza.ui.adapters.AdapterListMenu;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;
import com.garleza.utilities.Debug;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * This class can change the menu to display.<br>
 * This class uses a {@link AdapterListMenu}.<br>
 * @see {@link FragmentScreenList}
 */
public final class FragmentListMenu extends FragmentScreenList
{
	private static final String TAG = FragmentListMenu.class.getSimpleName();
	/**
	 * Used to remove the bad characters
	 */
	private static final Pattern  trash;

	static
	{
		// Matches positional format specifiers such as "%1$s" or "%12$d". Only a single lowercase
		// conversion letter is matched, so "%s" and "%1$S" are kept.
		trash    = Pattern.compile("%[0-9]+\\$[a-z]");
	}
	
	/**
	 * @see  FragmentListMenuListener
	 */
	private final List<FragmentListMenuListener> fragmentListMenuListeners;
	/**
	 * This allows the implementation of a stack of menu. 
	 * The stack becomes visible only with the functions push and pop, 
	 * without this a rotation screen would be impossible
	 */
	private final Stack<Menu> menuStack;
	/**
	 * The number of the last forced scrolling index.
	 */
	private int lastForcedForcedScrollIndex = -1;
	/**
	 * If <code>true</code> the NO key notifies the listeners instead of popping the menu.
	 */
	private boolean forceToClose;

	/**
	 * Additional information attached to this {@link FragmentListMenu}
	 */
	private Object additionalInformation;
	/**
	 * If <code>true</code> the NO key is left to the base fragment<br>
	 * when no menu can be popped, otherwise only the listeners are notified.
	 */
	private boolean letNoExitFragment = true;
	/**
	 * Tags that the window is attached or not.
	 */
	private boolean isAttchedOnWindow = false;
	/**
	 * @see EventManager
	 */
	private EventManager eventManager = new EventManager();

	/**
	 * @see   TaskFireMenuItemSelected
	 */
	private final TaskFireMenuItemSelected    taskFireMenuItemSelected;
	/**
	 * @see   TaskFireBackButtonIsPressed
	 */
	private final TaskFireBackButtonIsPressed taskFireBackButtonIsPressed;
	/**
	 * The {@link AdapterListMenu} used to display the {@link Menu}
	 */
	private final AdapterListMenu adapterListMenu;

	/**
	 * The handle key event transformer
	 */
	private HandleKeyEventTransformer handleKeyEventTransformer;
	/**
	 * Initialize the parameters.
	 * @param menu must not be null
	 * @throws NullPointerException If the context or the menu is null
	 */
	public FragmentListMenu(final Context context, final Menu menu)
	{
		if(context == null)
		{
			throw new NullPointerException("context musn't be null !");
		}

		if(menu == null)
		{
			throw new NullPointerException("menu musn't be null !");
		}

		menuStack     = new Stack<Menu>();

		fragmentListMenuListeners         = new ArrayList<FragmentListMenuListener>();
		taskFireMenuItemSelected          = new TaskFireMenuItemSelected();
		taskFireBackButtonIsPressed       = new TaskFireBackButtonIsPressed();

		adapterListMenu = new AdapterListMenu(context);
		adapterListMenu.setMenu(menu);

		menu.registerMenuListener(eventManager);
		// Before attachment the title is read with the given context. onCreateView reads it again
		// with parent.
		setTitle(clean(menu.getTitle(context)), true);
		mAdapter = adapterListMenu;
	}
	/**
	 * @param str to be cleaned
	 * 
	 * @return cleaned str
	 */
	private String clean(final String str)
	{
		final StringBuilder sb = new StringBuilder(str.length());

		// Joins the parts left between specifiers. For example, "Call %1$s now" becomes "Call
		// now", and a trailing "%2$d" just disappears because split drops trailing empty strings.
		// str must not be null.
		for(String val : trash.split(str))
		{
			sb.append(val);
		}

		return sb.toString();
	}
	/**
	 * Treat the action menu item if not <code>null</code>.
	 * @param menuItem may be null
	 */
	private void actionMenuItem(final MenuItem menuItem)
	{
		if(menuItem == null)
		{
			Log.d(TAG,"actionMenuItem : NO action !");
		}
		else
		{
			Log.d(TAG,"actionMenuItem : " + menuItem + " : " + menuItem.getDisplayResource());
			Log.d(TAG,"actionMenuItem : " + menuItem.obtainDisplay(parent));
			// Listeners are notified only for a non-null item. Each one gets its own ThreadManager
			// task.
			fireMenuItemSelected(menuItem);
		}
	}
	/**
	 * Notify all listeners that the back button is pushed
	 */
	protected void fireBackButtonIsPressed()
	{
		synchronized(fragmentListMenuListeners)
		{

			for(FragmentListMenuListener fragmentListMenuListener : fragmentListMenuListeners)
			{
				ThreadManager.THREAD_MANAGER.doThread(
					taskFireBackButtonIsPressed, 
					fragmentListMenuListener
				);
			}
		}
	}
	/**
	 * Notify all listeners that an item is just selected
	 */
	protected void fireMenuItemSelected(final MenuItem item)
	{
		synchronized(fragmentListMenuListeners)
		{

			for(FragmentListMenuListener fragmentListMenuListener : fragmentListMenuListeners)
			{
				ThreadManager.THREAD_MANAGER.doThread(
					taskFireMenuItemSelected, 
					new Pair<FragmentListMenuListener,MenuItem>(fragmentListMenuListener,item)
				);
			}
		}
	}
	/**
	 * @see FragmentScreenList#launchAudioTaskScroll()
	 */
	@Override
	protected void launchAudioTaskScroll()
	{
		// getResources() needs an attached fragment, so nothing is announced before onAttach or
		// after onDetach.
		if(isAttchedOnWindow)
		{
			Log.d(TAG,"launchAudioTaskScroll : ");
			adapterListMenu.setFocused(getIndexCursor());

			String str = adapterListMenu.obtainFocusedRead();

			if((str != null) && (str.length() > 0))
			{
				int index     = adapterListMenu.getFocusIndex();
				int realCount = adapterListMenu.getRealCount();
				
				// With a zero entry, the index stays 0-based and that entry is left out of the
				// count. Otherwise the index becomes 1-based. For focus 2 and realCount 5 this
				// gives 2 and 4, or 3 and 5.
				if(adapterListMenu.isStartWithZero())
				{
					realCount--;
				}
				else
				{
					index++;
				}
				
				str = getResources().getString(
					R.string.genericListMenuPosition, 
					str,
					index,
					realCount
				);

				launchAudioTask(61,str, true);
			}
		}
	}
	/**
	 * @see FragmentScreenList#getDisplayTextAtPosition(int)
	 */
	@Override
	public String getDisplayTextAtPosition(final int position)
	{
		final MenuItem menuItem = adapterListMenu.getMenuItem(position);
		// Rows without an item give an empty string rather than null.
		return (menuItem == null) ? "" : menuItem.obtainDisplay(parent);
	}
	/**
	 * Indicates that the option is to exit or not.
	 */
	public void setForceToClose(final boolean forceToClose)
	{
		this.forceToClose = forceToClose;
	}
	/**
	 * @see FragmentScreenList#getRealCount()
	 */
	@Override
	public int getRealCount() {
		return adapterListMenu.getRealCount();
	}
	/**
	 * @return the index of the selected item
	 */
	public int getSelectedIndex()
	{
		return adapterListMenu.getFocusIndex(); 
	}
	/**
	 * Handle the key event to obtain the corresponding {@link MenuItem}<br>
	 * and notify all listeners {@link FragmentListMenuListener}
	 */
	@Override
	public void handleKeyEvent(final KeyboardEventEnum event)
	{
		Debug.println(event);
		Debug.println("this.letNoExitFragment=",this.letNoExitFragment);
		Debug.println("this.menuStack.isEmpty()=",this.menuStack.isEmpty());
		
		if(event == KeyboardEventEnum.NO)
		{
			Debug.println("NO !");
			// With forceToClose set nothing is popped, and the listeners are told the back button
			// was pressed instead.
			if((! forceToClose) && popMenu())
			{
				Debug.println("POP !");
				return; 
			}
			
			Debug.println("not pop");
			// Reached when nothing could be popped, or when forceToClose is set. If
			// letNoExitFragment is true and forceToClose is false, NO falls through to the base
			// handler, and the listeners are notified later at the end of this method.
			if((! this.letNoExitFragment) || this.forceToClose)
			{
				Debug.println("NOT exit !");
				fireBackButtonIsPressed();
				return;
			}
		}

		super.handleKeyEvent(event);

		KeyboardEventEnum currentEvent = event;
		if( handleKeyEventTransformer != null )
		{
			// The base handler has already seen the original event. A null result from the
			// transformer means the event is consumed, and no item is selected.
			currentEvent = handleKeyEventTransformer.transformHandleKeyEvent(event);
			if( currentEvent == null )
			{
				return;
			}
		}
		MenuItem menuItem = adapterListMenu.obtainMenuItem(currentEvent);

		// For YES, the adapter's mapping is replaced by the first visible row. That row is stored
		// as the menu's return index so that a later pop can come back to it.
		if(currentEvent == KeyboardEventEnum.YES)
		{
			if (null != listViewMenu )
			{
				int currentIndex = listViewMenu.getFirstVisiblePosition();
				menuItem = adapterListMenu.getMenuItem(currentIndex);
				adapterListMenu.getMenu().setReturnIndex(currentIndex);
				
			}
		}
		actionMenuItem(menuItem);
		if(currentEvent == KeyboardEventEnum.NO)
		{
			fireBackButtonIsPressed();
		}
	}
	/**
	 * Sets the adapter and the title
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater,container,savedInstanceState);
		listViewMenu.setAdapter(adapterListMenu);
		setTitle(
			clean(
				adapterListMenu.getMenu().getTitle(
					parent
				)
			),
			true
		);
		
		return view;
	}
	/**
	 * Selects the clicked item when not in blind mode
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		if(! this.parent.isBlindMode) 
		{
			Log.d(TAG,"onItemClick : " + position);
			MenuItem menuItem = adapterListMenu.getMenuItem(position);
			actionMenuItem(menuItem);
		}
	}
	/**
	 * When we reach the end of the list
	 */
	@Override
	public void onListBottom() 
	{
		Log.d(TAG,"onListBottom : ");
	}
	/**
	 * When we reach the beginning of the list
	 */
	@Override
	public void onListTop()
	{
		Log.d(TAG,"onListTop : ");
	}
	/**
	 * Updates the focused item and re-applies a pending forced scroll
	 * 
	 * @param firstVisibleItem The index of the first visible item
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,final int visibleItemCount, final int totalItemCount)
	{
		Debug.println("firstVisibleItem=",firstVisibleItem);
		
		// Focus follows the first visible row and is updated before the base class handles the
		// scroll.
		adapterListMenu.setFocused(firstVisibleItem);
		
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// A forced scroll is re-applied at most once. If the list settled on another row,
		// forceScroll sets the index again, and the reset to -1 just after it stops this from
		// looping.
		if(this.lastForcedForcedScrollIndex >= 0)
		{
			Debug.println("lastForcedForcedScrollIndex=",this.lastForcedForcedScrollIndex);
			if(this.lastForcedForcedScrollIndex != firstVisibleItem)
			{
				forceScroll(this.lastForcedForcedScrollIndex);
			}
			
			this.lastForcedForcedScrollIndex = -1;
		}
		
	}
	/**
	 * Register a new a {@link FragmentListMenuListener}
	 * @throws NullPointerException if fragmentListMenuListener is null
	 */
	public void registerFragmentListMenuListener(final FragmentListMenuListener fragmentListMenuListener)
	{
		if(fragmentListMenuListener == null)
		{
			throw new NullPointerException("fragmentListMenuListener musn't be null !");
		}
		
		synchronized(fragmentListMenuListeners)
		{
			// Duplicate registrations are ignored. The lock guards the list against changes while
			// the fire methods iterate over it.
			if(! fragmentListMenuListeners.contains(fragmentListMenuListener))
			{
				fragmentListMenuListeners.add(fragmentListMenuListener);
			}
		}
	}
	/**
	 * @see #setAutoFillNumber(boolean)
	 * @param activity The activity used when this fragment has no parent
	 */
	public void setDefaultAutoFillNumber(final SkeletonActivity activity)
	{
		// No autoFillNumber in zoom keyboard mode unless in blind mode
		final boolean autoFillNumber;
		
		if(parent != null)
		{
			// Auto fill stays on unless zoom keyboard mode is 2 outside blind mode. When parent is
			// null, activity must not be null.
			if(parent.isBlindMode || (this.getZoomKeyboardMode() != 2)) autoFillNumber = true; else autoFillNumber = false; 
		}
		else
		{
			// not attached: use the activity
			if(activity.isBlindMode || (activity.zoomKeyboardMode != 2)) autoFillNumber = true; else autoFillNumber = false;
		}
		
		setAutoFillNumber(autoFillNumber);
	}
	/**
	 * Sets whether the list can use its index for user input<br>
	 * If <code>autoFillNumber</code> is at <code>true</code><br>
	 * the user can access the menu items by pressing <br>
	 * a key corresponding to the number of the item.
	 * @param autoFillNumber <code>true</code> if we want to enable listening of the key
	 */
	public void setAutoFillNumber(final boolean autoFillNumber)
	{
		adapterListMenu.setAutoFillNumber(autoFillNumber);
	}
	/**
	 * if set to <code>true</code> the NO key is left to the base fragment
	 * @param letNoExitFragment <code>true</code> if we want exit
	 */
	public void setLetNoExitFragment(boolean letNoExitFragment) {
		this.letNoExitFragment = letNoExitFragment;
	}
	/** 
	 * Push a new menu<br>
	 * <code>menuStack</code> contains all old menus<br>
	 * @param menu to push, mindlessly (no verification)
	 */
	public void pushMenu(Menu menu) 
	{
		Debug.println("push ?");
		
		if (null != adapterListMenu )
		{
			Menu currentMenu = adapterListMenu.getMenu();
			
			// same menu: only restore its return index
			if (currentMenu == menu )
			{
				int returnIndex = menu.getReturnIndex();
				this.setSelectedIndex(returnIndex);
				setIndexCursor(returnIndex);
				setIndexCursorForced(returnIndex);
				adapterListMenu.setFocused(returnIndex);
				if ( null != listViewMenu )
				{
					listViewMenu.setSelectionFromTopFromAnyThread(returnIndex, 0);
				}	
				Debug.println("push NOPE : ",returnIndex);
				return;
			}
			if (null != currentMenu)
			{
				// first unregister current EventManager
				currentMenu.unregisterMenuListener(this.eventManager);
				
				menuStack.push(currentMenu);
				
				// The cursor position is kept only in blind mode. Otherwise the menu reopens at
				// its first row after a pop.
				if(parent  != null && parent.isBlindMode)
				{
					// returnIndex computing
					currentMenu.setReturnIndex(getIndexCursor());
					Debug.println("this.getIndexCursor()=",this.getIndexCursor());
					Debug.println("this.getSelectedIndex()=",this.getSelectedIndex());
					Debug.println("this.adapterListMenu.getFocusedIndex()",this.adapterListMenu.getFocusedIndex());
					Debug.println("return index=",currentMenu.getReturnIndex());
				}
				else
				{
					currentMenu.setReturnIndex(0);
				}
				
			}
			
			String str = menu.getTitle(this.parent);
			setTitle(str, true);
			// getTitle must not return null here, since its length is read.
			if(str.length() > 0) {launchAudioTask(61,str,true);}
			
			menu.setReturnIndex(0);
			// These calls check the index against the old menu's count, because the adapter still
			// holds the old menu.
			this.setSelectedIndex(0);
			setIndexCursor(0);
			setIndexCursorForced(0);
			adapterListMenu.setFocused(0);
			menu.registerMenuListener(eventManager);
			adapterListMenu.setMenu(menu);
			// Repeated after setMenu so the range check and focus apply to the new menu. On an
			// empty menu setSelectedIndex ignores index 0.
			setSelectedIndex(0);
			setIndexCursor(0);
			setIndexCursorForced(0);
			adapterListMenu.setFocused(0);
			if ( null != listViewMenu )
			{
				listViewMenu.setSelectionFromTopFromAnyThread(0, 0);
			}	
			
			Debug.println("push !");
		}		
		Debug.println("push bye");
	}
	/**
	 * 
	 * @return true if pop success
	 */
	public boolean popMenu() 
	{
		Debug.println("pop ?");
		boolean result = false;
		// With an empty stack nothing changes and false is returned.
		if ((null != adapterListMenu) && ( !menuStack.isEmpty() ))
		{
			result = true;
			Menu menu = menuStack.pop();
			
			Menu currentMenu = adapterListMenu.getMenu();
			if (currentMenu != null)
			{
				currentMenu.unregisterMenuListener(this.eventManager);
				// The menu being left is reset to its first row in case it is shown again later.
				currentMenu.setReturnIndex(0);
			}
			
			String str = menu.getTitle(this.parent);
			setTitle(str, true);
			if(str.length() > 0) {launchAudioTask(61,str,true);}
			
			Debug.printMark("BEFORE");
			
			Debug.println("this.getIndexCursor()=",this.getIndexCursor());
			Debug.println("this.getSelectedIndex()=",this.getSelectedIndex());
			Debug.println("this.adapterListMenu.getFocusedIndex()",this.adapterListMenu.getFocusedIndex());
			Debug.println("return index=",menu.getReturnIndex());
			
			// Restores the row saved when this menu was pushed. If that row is out of range,
			// setSelectedIndex ignores it.
			int returnIndex = menu.getReturnIndex();
			menu.registerMenuListener(eventManager);
			adapterListMenu.setMenu(menu);
			setSelectedIndex(returnIndex);
			setIndexCursor(returnIndex);
			setIndexCursorForced(returnIndex);
			adapterListMenu.setFocused(returnIndex);
			
			if ( null != listViewMenu )
			{
				listViewMenu.setSelectionFromTopFromAnyThread(returnIndex, 0);
			}	
			
			Debug.printMark("AFTER");
			
			Debug.println("this.getIndexCursor()=",this.getIndexCursor());
			Debug.println("this.getSelectedIndex()=",this.getSelectedIndex());
			Debug.println("this.adapterListMenu.getFocusedIndex()",this.adapterListMenu.getFocusedIndex());
			Debug.println("return index=",menu.getReturnIndex());
			
			Debug.println("pop !");
		}
		else
		{
			Debug.println("pop NOPE");
		}
		return result;
	}

	/**
	 * clear the entire stack of all nested menu
	 */
	public void clearMenuStack() {
		menuStack.clear();		
	}
	
	/** 
	 * Allows to change the menu to display.<br>
	 * <b>It does not modify the menu stack</b>
	 * @param menu the menu to display, mindlessly (no verification)
	 */
	public void setMenu(Menu menu)
	{		
		Debug.println("SET : ", menu);
		
		// menu must not be null. It is registered before the current menu is checked, so setting
		// the same menu again keeps it registered.
		menu.registerMenuListener(eventManager);
		if( null != adapterListMenu )
		{
			Menu menuCurrent = adapterListMenu.getMenu();
			if( (null != menuCurrent) ) 
			{
				if(menuCurrent != menu)
				{
					menuCurrent.unregisterMenuListener(this.eventManager);
				}
				// returnIndex computing
				Debug.println("getIndexCursor=",getIndexCursor());
				// parent must be set when a menu is already shown, because it is read here without
				// a null check.
				if(parent.isBlindMode)
				{
					menuCurrent.setReturnIndex(getIndexCursor());
				}
				else
				{
					menuCurrent.setReturnIndex(0);
				}
			}
			
		}
		
		String str = menu.getTitle(this.parent);
		
		setTitle(str, true);
		if(str.length() > 0)  
		{
			launchAudioTask(61,str,true);
		}
		
		// The new menu opens at its own stored return index. The stack is left untouched.
		int returnIndex = menu.getReturnIndex();
		Debug.println("getReturnIndex=", returnIndex);
		adapterListMenu.setMenu(menu);
		setSelectedIndex(returnIndex);
		setIndexCursorForced(returnIndex);
		adapterListMenu.setFocused(returnIndex);
	}
	/**
	 * allows the choice of the selected item in the menu
	 * @param itemIndex index of the chosen item
	 */
	public void setSelectedIndex(int itemIndex)
	{
		int countItem = adapterListMenu.getRealCount();
		// Out-of-range indices are ignored, and every index is out of range when the menu is
		// empty.
		if((itemIndex < 0) || (itemIndex >= countItem))
		{
			Debug.println("itemIndex=",itemIndex," count=",countItem);
			return;
		}		
		setIndexCursorForced(itemIndex);
		// for the case where this is called out of the UI thread
		if ( null != listViewMenu )
		{
			listViewMenu.setSelectionFromTopFromAnyThread(itemIndex, 0);
		}
		adapterListMenu.setFocused(itemIndex);
		launchAudioTaskScroll();
	}
	/**
	 * forces selection and positioning display to an index of the menu
	 */
	public void forceScroll(int index)
	{
		if( null != listViewMenu )
		{
			Debug.println("index=",index);
			this.lastForcedForcedScrollIndex = index;
			adapterListMenu.setFocused(index);
			// Stored as the return index so the row survives a push and pop.
			adapterListMenu.getMenu().setReturnIndex(index);
			
			// The selection is set both directly and through the any-thread variant.
			listViewMenu.setSelection(index);
			listViewMenu.setSelectionFromTopFromAnyThread(index, 0);
		}
	}
	/**
	 * Clear the list of all registered {@link FragmentListMenuListener}
	 */
	public void unregisterAllFragmentListMenuListeners()
	{
		synchronized(fragmentListMenuListeners)
		{
			fragmentListMenuListeners.clear();
		}
	}
	/**
	 * Tag the running as attached.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		isAttchedOnWindow = true;
	}
	/**
	 *  Tag the exit window.
	 */
	@Override
	public void onDetach()
	{
		// Cleared before the base detach so announcements stop while the fragment is detaching.
		isAttchedOnWindow = false;
		super.onDetach();
	}
	/**
	 * @return the additionalInformation
	 */
	public Object getAdditionalInformation() {
		return additionalInformation;
	}
	/**
	 * @param additionalInformation the additionalInformation to set
	 */
	public void setAdditionalInformation(Object additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
	/**
	 * Updates the title when the displayed menu's title changes
	 */
	class EventManager implements MenuListener{

		@Override
		public void itemAdded(Menu sender, MenuItem addedItem, int position) 
		{
		}

		@Override
		public void itemChanged(Menu sender, MenuItem updatedItem, int position) 
		{
		}

		@Override
		public void itemRemoved(Menu sender, MenuItem removedItem, int position) 
		{
		}

		@Override
		public void titleChanged(Menu sender) 
		{			
			// Titles set from menu events are not passed through clean().
			setTitle(sender.getTitle(FragmentListMenu.this.parent),true);
		}

	}
	/**
	 * Use to notify an item has just been selected
	 */
	class TaskFireMenuItemSelected extends ThreadedSimpleTask<Pair<FragmentListMenuListener,MenuItem>>
	{
		@Override
		protected void doSimpleAction(final Pair<FragmentListMenuListener,MenuItem> pairListenerItem) 
		{
			// first is the listener to call, and second is the selected item.
			pairListenerItem.first.menuItemSelected(FragmentListMenu.this,pairListenerItem.second);
		}
	}
	/**
	 * Use to notify the back button has been pressed
	 */
	class TaskFireBackButtonIsPressed extends ThreadedSimpleTask<FragmentListMenuListener>
	{
		@Override
		protected void doSimpleAction(final FragmentListMenuListener fragmentListMenuListener) 
		{
			fragmentListMenuListener.backButtonIsPressed(FragmentListMenu.this);
		}
	}
	
	@Override
	public int handleLongKeyEvent(KeyboardEventEnum event,
			int keyboardLongTouchCount) {
		
		return super.handleLongKeyEvent(event,keyboardLongTouchCount);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Menu currentMenu = this.adapterListMenu.getMenu();
		
		if(currentMenu != null)
		{
			// first string: the title
			String str = currentMenu.getTitle(this.parent);
			if(str.length() > 0) { launchAudioTask(61,str,true); }
			
			if(  listViewMenu != null)
			{
				
				int currentIndex = listViewMenu.getFirstVisiblePosition();
				// Positions here are 1-based and counted from menuItemCount, without the
				// zero-entry handling of launchAudioTaskScroll. For example, first row of 3 gives
				// 1 and 3.
				if(currentIndex >= 0  && currentIndex < currentMenu.menuItemCount())
				{				
					MenuItem currentItem    = currentMenu.getMenuItem(currentIndex);
					
					str = getResources().getString(
						R.string.genericListMenuPosition, 
						currentItem.obtainRead(parent),
						currentIndex + 1, 
						currentMenu.menuItemCount()
					);
					
					launchAudioTask(61, str, false);
				}
			}
		}
	}

	/**
	 * Called to obtain the current return index for specific Menu
	 * @return
	 * Return the return Index for the currently displayed Menu
	 */
	public int getReturnIndex() 
	{
		if (adapterListMenu != null)
		{
			Menu menu = this.adapterListMenu.getMenu();
			if (menu != null )
			{
				return menu.getReturnIndex();
			}
		}
		// 0 when no menu is shown.
		return 0;
		
	}
}

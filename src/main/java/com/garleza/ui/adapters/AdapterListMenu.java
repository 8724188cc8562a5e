/*
 * Shows the items of a Menu as a numbered list of AnimatedTextView rows, each with display text
 * and a content description read from the item. setMenu registers the inner EventManager as the
 * menu's listener. Every menu edit, and every change of focus or numbering, is posted as message 0
 * to that same handler, which then calls notifyDataSetChanged on its thread. obtainMenuItem maps a
 * keypad key back to an item using the same numbering rules that getView uses for the row
 * prefixes: start at zero or one, and an optional star for the last item.
 */
package com.garleza.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.listeners.menu.MenuListener;
import com.garleza.ui.components.AnimatedTextView;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;
import com.garleza.utilities.UtilityBox;

public class AdapterListMenu extends ListAbstractAdapter
{
	/**
	 * Acts both as the listener registered on the current menu and as the Handler that receives
	 * refresh messages. It is built in the constructor, so it uses the Looper of the thread that
	 * creates the adapter.
	 */
	private final EventManager eventManager;
	private Menu menu;
	/**
	 * These numbering flags are read by both getView and obtainMenuItem, so the row prefixes and
	 * the key lookup stay in step.
	 */
	private boolean startWithZero;
	private boolean autoFillNumber;
	private boolean endWithStar;
	/**
	 * Not bounds-checked here; obtainFocusedRead returns null when this index falls outside the
	 * menu.
	 */
	private int focusIndex;

	public AdapterListMenu(Context context)
	{
		super(context, 0);
		// init fields
		eventManager = new EventManager();
		startWithZero = false;
		autoFillNumber = true;
		endWithStar = false;
		focusIndex = 0;
	}

	/**
	 * The change is queued rather than notified directly, so calls made from any thread end in
	 * notifyDataSetChanged on the handler's thread.
	 */
	void fireDataSetChanged()
	{
		// post a "data set changed" event to the handler's thread
		eventManager.sendMessage( eventManager.obtainMessage( 0 ) );
	}

	public int getFocusIndex()
	{
		return focusIndex;
	}

	@Override
	public Object getItem( int position )
	{
		MenuItem item = getMenuItem( position );
		if( item == null )
		{
			return null;
		}

		return item.obtainRead( mContext );
	}

	public Menu getMenu()
	{
		return menu;
	}

	/**
	 * Returns null for a missing menu or an out-of-range position instead of throwing; getItem,
	 * getView, obtainRead and obtainMenuItem rely on this.
	 */
	public MenuItem getMenuItem( int position )
	{
		if( menu != null )
		{
			int count = menu.menuItemCount();
			if( position >= 0 && position < count )
			{
				return menu.getMenuItem( position );
			}
		}
		return null;
	}

	@Override
	public int getRealCount()
	{
		return menu == null ? 0 : menu.menuItemCount();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Recycled rows are cast, so any convertView passed in must be an AnimatedTextView.
		AnimatedTextView view = (AnimatedTextView)( convertView == null ? new AnimatedTextView( mContext ) : convertView );

		MenuItem item = getMenuItem( position );
		if( item != null )
		{
			// create display
			StringBuilder builder = new StringBuilder( item.obtainDisplay( mContext ) );
			if( autoFillNumber )
			{
				// Example: position 2 gets the prefix "3- " when startWithZero is false and "2- "
				// when it is true.
				int number = position;
				if( !startWithZero )
				{
					number++;
				}

				// With endWithStar, the last row gets "*- " and no number, which matches the STAR
				// key case in obtainMenuItem.
				if( endWithStar && position == menu.menuItemCount() - 1 )
				{
					builder.insert( 0, "*- " );
				}
				else
				{
					builder.insert( 0, "- " );
					builder.insert( 0, number );
				}
			}
			// set display
			view.setText( builder.toString() );
			// set read
			view.setContentDescription( item.obtainRead( mContext ) );
		}
		else
		{
			// item is null,
			// set display & read
			view.setText( " " );
			view.setContentDescription( "" );
		}

		// update the view
		view.update();

		return view;
	}

	public boolean isStartWithZero()
	{
		return startWithZero;
	}

	public String obtainFocusedRead()
	{
		return obtainRead( focusIndex );
	}

	public MenuItem obtainMenuItem( FragmentKeyboard.KeyboardEventEnum key )
	{
		if( key != null )
		{
			// A negative result is treated as a non-digit key, and only STAR is handled then.
			int keyNumber = UtilityBox.toNumber( key );
			if( keyNumber < 0 )
			{
				if( key == FragmentKeyboard.KeyboardEventEnum.STAR && endWithStar )
				{
					return getMenuItem( getRealCount() - 1 );
				}
			}
			else
			{
				// convert the number to index
				if( !startWithZero )
				{
					// When numbering starts at one, key 1 selects index 0, while key 0 becomes -1
					// and yields null.
					keyNumber--;
				}
				return getMenuItem( keyNumber );
			}
		}
		return null;
	}

	public String obtainRead( int position )
	{
		MenuItem item = getMenuItem( position );
		return item == null ? null : item.obtainRead( mContext );
	}

	public void setAutoFillNumber( boolean autoFillNumber )
	{
		// A refresh is posted only when the value actually changes.
		if( this.autoFillNumber != autoFillNumber )
		{
			this.autoFillNumber = autoFillNumber;
			fireDataSetChanged();
		}
	}

	public void setFocused( int position )
	{
		if( focusIndex != position )
		{
			focusIndex = position;
			fireDataSetChanged();
		}
	}

	public void setMenu( Menu menu )
	{
		if( menu == null )
		{
			throw new NullPointerException( "menu musn't be null !" );
		}
		else
		{
			// unregister old menu's listener
			if( this.menu != null )
			{
				// Detaching from the previous menu stops its later edits from refreshing this
				// adapter.
				this.menu.unregisterMenuListener( eventManager );
			}
			// register new menu's listener
			this.menu = menu;
			this.menu.registerMenuListener( eventManager );
			fireDataSetChanged();
		}
	}

	public int getFocusedIndex()
	{
		return focusIndex;
	}

	class EventManager extends Handler implements MenuListener
	{
		@Override
		public void handleMessage( Message msg )
		{
			// runs on the handler's thread
			switch( msg.what )
			{
			// Message 0 is the one fireDataSetChanged sends.
			case 0:
				notifyDataSetChanged();
				break;
			case 1:
				notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		}

		@Override
		public void itemAdded( Menu menu, MenuItem menuItemAdded, int index )
		{
			fireDataSetChanged();
		}

		@Override
		public void itemChanged( Menu menu, MenuItem menuItemChanged, int index )
		{
			fireDataSetChanged();
		}

		@Override
		public void itemRemoved( Menu menu, MenuItem menuItemRemoved, int index )
		{
			fireDataSetChanged();
		}

		/**
		 * The rows do not show the title, so nothing is refreshed here.
		 */
		@Override
		public void titleChanged( Menu menu )
		{
		}
	}
}

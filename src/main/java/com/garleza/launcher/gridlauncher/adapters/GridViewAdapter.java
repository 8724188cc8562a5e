/*
 * Binds a shared list of launcher grid items to grid cells and keeps that list in step with the
 * view mode. The items live in the GridLauncherProperties singleton, so moves and the add button
 * change that shared list rather than adapter state. setItemSize must run before the first
 * getView, since creating a cell divides the shorter screen side by the column count. Each cell's
 * icon, label and notification count are filled in later: getView hands the item to a
 * GridViewThread owned by the cell's ViewHolder, and GridViewAdapterHandler applies the result.
 * Cell and label colours come from the theme, are cached, and are inverted between normal mode and
 * the other modes.
 */
package com.garleza.launcher.gridlauncher.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncherViewMode;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAddButton;
import com.garleza.launcher.gridlauncher.model.GridViewThread;
import com.garleza.launcher.gridlauncher.model.GridViewThreadDatas;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.GridLauncherThemeUtils;
import com.garleza.launcher.gridlauncher.views.GridImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is in charge to display information of items in the grid.
 */
public class GridViewAdapter extends BaseAdapter {
	Context context;
	
	//Layout information
	private int nbCols;
	/**
	 * Screen size used for both the icon side and the label text size; it stays null until
	 * setItemSize is called.
	 */
	private Point displaySize;
	private float labelTextSize = 0f;
	
	//Icons threads
	private final List<GridViewThread> gridViewThreads = new ArrayList<GridViewThread>();
	
	//Cache info
	private final GridLauncherProperties cacheInfos = GridLauncherProperties.i();
	
	/**
	 * Integer.MIN_VALUE marks a colour as not yet loaded; updateViewsColor fills it from the theme
	 * on first use and resetCacheTheme puts the marker back.
	 */
	private int backgroundColor = Integer.MIN_VALUE;
	private int foregroundColor = Integer.MIN_VALUE;

	public GridViewAdapter(final Context context) {
		this.context = context;
	}

	/**
	 * Reads displaySize, so setItemSize must have been called; the size is the theme's grid text
	 * size times the scale, for example a scale of 1.5 turns 20 into 30.
	 */
	public void setLabelTextSizeScale(final float labelTextSizeScale) {
		labelTextSize = GridLauncherThemeUtils.i().getGridItemTextSize(displaySize, context) * labelTextSizeScale;
		notifyDataSetChanged();
	}
	
	/**
	 * A null list keeps the current items but still adds or removes the add button for the current
	 * mode and refreshes the grid.
	 */
	public void setContent(final List<GridItem> myList) {
		if(myList != null) {
			cacheInfos.setGridItems(myList);
		}
		updateAddButtonState();
		notifyDataSetChanged();
	}

	/**
	 * Only cells created later get the new icon size, because the size is set on a cell just once,
	 * when it is inflated.
	 */
	public void setItemSize(final int nbCols, final Point displaySize) {
		this.nbCols = nbCols;
		this.displaySize = displaySize;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		GridItem gridItem = null;
		if( position >= 0 && position < cacheInfos.getGridItems().size()) {
			gridItem = cacheInfos.getGridItems().get(position);
		}
		
		View gridView;
		ViewHolder viewHolder;
		// New cells are configured once here; these settings, including label visibility from the
		// preferences, are not redone when a cell is recycled.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(
					R.layout.garleza_home_gridview_apps_list_item, null);

			//View holder pattern
			viewHolder = new ViewHolder();
			viewHolder.iconImageView = (GridImageView) gridView.findViewById(R.id.garleza_home_grid_launcher_item_imageview);
			viewHolder.labelTextView = (TextView) gridView.findViewById(R.id.garleza_home_grid_launcher_item_textview);
			viewHolder.notifCounterTextView = (TextView) gridView.findViewById(R.id.garleza_home_grid_launcher_item_notification_count);
			
			//Init the view
			viewHolder.labelTextView.setTypeface(Typeface.DEFAULT_BOLD);
			
			viewHolder.labelTextView.setMaxLines(2);
			viewHolder.labelTextView.setMinLines(2);
			viewHolder.iconImageView.setPadding(15, 15, 23, 15);
			viewHolder.iconImageView.setScaleType( ImageView.ScaleType.FIT_XY);
			
			// Icon side is the shorter screen side divided by the column count, e.g. a 1080 by
			// 1920 display with 3 columns gives 360; nbCols must be positive.
			int minDim = displaySize.x > displaySize.y ? displaySize.y : displaySize.x;
			viewHolder.iconImageView.setSize(minDim /nbCols);
							
			//What kind of display
			if( GridLauncherPreferences.i().isLabelVisible()) {
				viewHolder.labelTextView.setVisibility(View.VISIBLE);
			} else 	{
				viewHolder.labelTextView.setVisibility(View.GONE);
			}

			//Notifications
	        viewHolder.notifCounterTextView.setBackground(context.getResources().getDrawable(R.drawable.garleza_launcher_gridlauncher_notification_bubble_background));
	        viewHolder.notifCounterTextView.setTextColor(Color.WHITE);
	        
			gridView.setTag(viewHolder);
		} else { //Reuse GridItem
			gridView = convertView;
			viewHolder = (ViewHolder) gridView.getTag();
		}
		
		//Font
		viewHolder.labelTextView.setTextSize(labelTextSize) ;
		
		// A cell is rebound only when its stored item id differs; the holder starts at
		// Integer.MIN_VALUE so a fresh cell always loads. The icon is made fully transparent and
		// the label and counter cleared, so the previous item's content does not show while the
		// thread works.
		if(gridItem!=null && gridItem.getId()!=viewHolder.gridItemId) { //this item has to be recycled 
			// A holder's thread is reused unless it is absent or reports itself terminated; only
			// newly created threads are added to gridViewThreads, which terminateThreads walks.
			if( viewHolder.gridViewThread == null || viewHolder.gridViewThread.isTerminate()) {
				viewHolder.gridViewThread = new GridViewThread(context, viewHolder, new GridViewAdapterHandler());
				gridViewThreads.add(viewHolder.gridViewThread);
			}
			viewHolder.gridItemId = gridItem.getId();
			viewHolder.iconImageView.setImageAlpha(0);
			viewHolder.gridViewThread.setToCalc(gridItem, displaySize);
			viewHolder.labelTextView.setText("");
			viewHolder.notifCounterTextView.setVisibility(View.GONE);
		}
		
		// Colours are applied on every call, even without rebinding, so a mode or selection change
		// shows after notifyDataSetChanged.
		updateViewsColor(gridItem, gridView, viewHolder);

		return gridView;
	}
	
	/**
	 * Make sure this method is called after the viewHolder is complete
	 */
	private void updateViewsColor(final GridItem gridItem, final View gridView, final ViewHolder viewHolder) {
		//Update pressed cell color
		final StateListDrawable drawable = new StateListDrawable();
		if(backgroundColor ==  Integer.MIN_VALUE) {
			backgroundColor = GridLauncherThemeUtils.i().getBackground(context);
		}
		if(foregroundColor ==  Integer.MIN_VALUE) {
			foregroundColor = GridLauncherThemeUtils.i().getForeground(context);
		}
		
		int defaultBackground = backgroundColor;
		int defaultForeground = foregroundColor;
		//Selected item
		if( gridItem != null && gridItem.getId() == GridLauncherPreferences.i().getLastGridItemIdInserted()) {
			// The selected item is the one whose id equals the last inserted id; in normal mode
			// its idle background takes the selected colour, in other modes its foreground does,
			// and those modes use the foreground as the idle cell colour.
			if( cacheInfos.getMode() == FragmentGridLauncherViewMode.NORMAL) {
				defaultBackground = GridLauncherThemeUtils.i().getBackgroundForSelectedItem(context);
			} else {
				defaultForeground = GridLauncherThemeUtils.i().getBackgroundForSelectedItem(context);
			}
		} 
		
		ColorStateList colorStateList;
		// Normal mode: the idle cell shows the background and the pressed cell the foreground,
		// while the label uses the opposite pair so it stays readable against the cell; the other
		// modes swap both pairs.
		if (cacheInfos.getMode() == FragmentGridLauncherViewMode.NORMAL ) {
			//background
			drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(defaultForeground));			
			drawable.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(defaultBackground));	
			gridView.setBackground(drawable);
			
			//label
			colorStateList = new ColorStateList(new int[][] {
					new int[]{android.R.attr.state_pressed} ,
					new int[] {} }, new int[] {
					defaultBackground, defaultForeground });
		} else {
			drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(defaultBackground));			
			drawable.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(defaultForeground));	
			gridView.setBackground(drawable);
			
			colorStateList = new ColorStateList(new int[][] {
					new int[]{android.R.attr.state_pressed} ,
					new int[] {} }, new int[] {
					defaultForeground, defaultBackground });
			//Selected item
			if( gridItem!=null && gridItem.getId() == GridLauncherPreferences.i().getLastGridItemIdInserted()) {
				colorStateList = new ColorStateList(new int[][] {
						new int[]{android.R.attr.state_pressed} ,
						new int[] {} }, new int[] {
						defaultForeground, defaultBackground });
			}
		}
		viewHolder.labelTextView.setTextColor(colorStateList);
	}

	@Override
	public int getCount() {
		return (cacheInfos.getGridItems() != null) ? cacheInfos.getGridItems().size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return position >= 0 && position < cacheInfos.getGridItems().size() ? cacheInfos.getGridItems().get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so an item's id changes when it is moved.
		return position;
	}

	public List<GridItem> getContent() {
		return cacheInfos.getGridItems();
	}
	
	/**
	 * A negative last-inserted id means no selection; null is also returned when no item in the
	 * list has that id.
	 */
	public GridItem getSelectedGridItem() {
		if( GridLauncherPreferences.i().getLastGridItemIdInserted() >= 0) {
			for( final GridItem gridItem : getContent()) {
				if( gridItem.getId() == GridLauncherPreferences.i().getLastGridItemIdInserted()) {
					return gridItem;
				}
			}
		}
		return null;
	}

	/**
	 * Clears the cached colours so the next bind reloads them for the new mode; with updateUi
	 * false the add button and the grid stay as they are until a later refresh.
	 */
	public void changeMode(final FragmentGridLauncherViewMode mode, final boolean updateUi) {
		cacheInfos.setMode(mode);
		resetCacheTheme();

		//Special case an the end for the "add app" button
		if(updateUi) {
			updateAddButtonState();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * EDITION and MOVE append the add button once, at the end; NORMAL removes it; any other mode
	 * leaves the list unchanged.
	 */
	private void updateAddButtonState() {
		switch (cacheInfos.getMode()) {
		case EDITION:
		case MOVE:
			if (!cacheInfos.getGridItems().contains(GridItemAddButton.ADD_BUTTON)) {
				cacheInfos.getGridItems().add(GridItemAddButton.ADD_BUTTON);
			}
			break;
		case NORMAL:
			cacheInfos.getGridItems().remove(GridItemAddButton.ADD_BUTTON);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Change the position of the given gridItem of "increment" positions from given Position
	 */
	public int changeItemPosition(final GridItem gridItem, final int increment) {
		// Items may only move within the range before the add button, or the whole list when it is
		// absent. Example: with A, B, C and the add button, moving C by +1 targets 3, which equals
		// maxPos, so nothing moves; the target is returned and the grid refreshed whether or not
		// the move happened.
		int maxPos = cacheInfos.getGridItems().indexOf(GridItemAddButton.ADD_BUTTON);
		maxPos = maxPos >= 0?maxPos:cacheInfos.getGridItems().size();
		final int initialPosition = cacheInfos.getGridItems().indexOf(gridItem);
		int finalPosition = initialPosition + increment;

		if( finalPosition >= 0 && finalPosition < maxPos) {
			cacheInfos.getGridItems().remove(gridItem);
			cacheInfos.getGridItems().add(finalPosition, gridItem);
		}
		notifyDataSetChanged();
		return finalPosition;
	}
	
	public void resetCacheTheme() {
		backgroundColor = Integer.MIN_VALUE;
		foregroundColor = Integer.MIN_VALUE;
	}
	
	/**
	 * Only started threads are told to terminate; the list is then emptied, though holders keep
	 * their thread reference and getView replaces a thread once it reports itself terminated.
	 */
	public void terminateThreads() {
		for (final GridViewThread gridViewThread : gridViewThreads) {
			if( gridViewThread.isStarted()) {
				gridViewThread.terminate();
			}
		}
		gridViewThreads.clear();
	}

	public static class ViewHolder {
		GridViewThread gridViewThread;
		GridImageView iconImageView;
		TextView labelTextView;
		TextView notifCounterTextView;
		/**
		 * Id of the item this cell shows; Integer.MIN_VALUE means none yet.
		 */
		int gridItemId =  Integer.MIN_VALUE;
	}

	/**
	 * Handler that dispatches the icon already calculated
	 */
	public static class GridViewAdapterHandler extends Handler {

		/**
		 * Runs on the looper of the thread that created the handler, which is the thread calling
		 * getView. A message with null obj is ignored; a null label leaves the text blank as
		 * getView set it, the counter appears only for a positive count, and alpha 255 makes the
		 * icon visible again.
		 */
		@Override
		public void dispatchMessage(final Message msg) {
			if (msg.obj!= null) {
				final GridViewThreadDatas gridViewThreadDatas = (GridViewThreadDatas)msg.obj;
				gridViewThreadDatas.viewHolder.iconImageView.setImageBitmap(gridViewThreadDatas.bitmap);
				
				if( gridViewThreadDatas.label != null) {
					gridViewThreadDatas.viewHolder.labelTextView.setText(gridViewThreadDatas.label);
					gridViewThreadDatas.viewHolder.notifCounterTextView.setVisibility(View.GONE);
				}
				
				if( gridViewThreadDatas.numNotifications > 0) {
					gridViewThreadDatas.viewHolder.notifCounterTextView.setText(" " + String.valueOf(gridViewThreadDatas.numNotifications) + " ");
					gridViewThreadDatas.viewHolder.notifCounterTextView.setVisibility(View.VISIBLE);
					gridViewThreadDatas.viewHolder.notifCounterTextView.setTextSize(gridViewThreadDatas.notifCounterTextSize);
					gridViewThreadDatas.viewHolder.notifCounterTextView.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				gridViewThreadDatas.viewHolder.iconImageView.setImageAlpha(255);
			}
		}
	}
}

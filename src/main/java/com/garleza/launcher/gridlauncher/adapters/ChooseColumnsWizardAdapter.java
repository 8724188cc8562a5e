/*
 * Feeds a list that asks how many icon columns the home grid should use. The constructor builds
 * three fixed choices (4, 3 and 2 columns) and marks as checked the one equal to the stored column
 * preference. Row 0 is a title with a separator, and each later row n shows choice n-1 as an image
 * and a checkbox label. A checked choice is drawn with foreground and background colours swapped,
 * and a row with no matching choice is hidden and painted in the background colour.
 */
package com.garleza.launcher.gridlauncher.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.model.ChooseColumnsWizardItem;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.views.ScalableImageView;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseColumnsWizardAdapter extends ListAbstractAdapter {
	/**
	 * Choices in display order; row n of the list shows element n-1 because row 0 is the title.
	 */
	private List<ChooseColumnsWizardItem> chooseColumnsWizardItems;
	
	/**
	 * The layout id given to the base class is the one used for choice rows; the list is built
	 * only here, so the column preference is read once and a later change to it is not reflected
	 * by this adapter.
	 */
	public ChooseColumnsWizardAdapter(Context context) {
		super(context, R.layout.garleza_home_choose_columns_wizard_other_item);
		buildListForAdapter();
	}
	
	private void buildListForAdapter() {
		chooseColumnsWizardItems = new ArrayList<ChooseColumnsWizardItem>();
		chooseColumnsWizardItems.add(new ChooseColumnsWizardItem(R.drawable.garleza_launcher_choose_columns_wizard_4_icons, R.string.garleza_launcher_gridlauncher_choose_columns_wizard_4_icons, 4));
		chooseColumnsWizardItems.add(new ChooseColumnsWizardItem(R.drawable.garleza_launcher_choose_columns_wizard_3_icons, R.string.garleza_launcher_gridlauncher_choose_columns_wizard_3_icons, 3));
		chooseColumnsWizardItems.add(new ChooseColumnsWizardItem(R.drawable.garleza_launcher_choose_columns_wizard_2_icons, R.string.garleza_launcher_gridlauncher_choose_columns_wizard_2_icons, 2));
		
		//Put the checkbox checked, regarding the preferences
		int currentColumns = GridLauncherPreferences.i().getNbColumns();
		// If the stored count matches none of 4, 3 or 2, for example 5, no choice is checked; this
		// loop only ever sets flags to true.
		for (ChooseColumnsWizardItem chooseColumnsWizardItem : chooseColumnsWizardItems) {
			if (chooseColumnsWizardItem.num == currentColumns) {
				chooseColumnsWizardItem.checked = true;
			}
		}
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so a caller that changes an item's checked flag
	 * sees it on the next getView call.
	 */
	public List<ChooseColumnsWizardItem> getContent() {
		return chooseColumnsWizardItems;
	}
	
	/**
	 * Gives an empty string for an out-of-range position or a label resource of 0 or less, instead
	 * of passing that id to getString.
	 */
	private String getLabelText(int position) {
		String returnValue = "";
		if (position >= 0 && position < chooseColumnsWizardItems.size() && chooseColumnsWizardItems.get(position).labelResource > 0) {
			returnValue = mContext.getString(chooseColumnsWizardItems.get(position).labelResource);
		}
		return returnValue;
	}
	
	/**
	 * Returns 0 instead of the stored id when the position is out of range or the id is not
	 * positive.
	 */
	private int getImageResource(int position) {
		int returnValue = 0;
		if (position >= 0 && position < chooseColumnsWizardItems.size() && chooseColumnsWizardItems.get(position).imageResource > 0) {
			returnValue = chooseColumnsWizardItems.get(position).imageResource;
		}
		return returnValue;
	}
	
	/**
	 * Counts only the choices; the title row is not part of this number.
	 */
	@Override
	public int getRealCount() {
		return chooseColumnsWizardItems == null ? 0 : chooseColumnsWizardItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return getViewFirstItem(position, convertView, parent);
		} else {
			return getViewOtherItem(position, convertView, parent);
		}
	}
	
	private View getViewFirstItem(int position, View convertView, ViewGroup parent) {
		ViewHolderFirstItem viewHolder;
		// A recycled view is reused only when its tag is a title holder; a choice row's view
		// reaching here is inflated afresh, because the two layouts hold different child views.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolderFirstItem)) {
			convertView = mInflater.inflate(R.layout.garleza_home_choose_columns_wizard_first_item, null);
			viewHolder = new ViewHolderFirstItem();
			viewHolder.titleView = (TextViewList)convertView.findViewById(R.id.garleza_home_choose_columns_wizard_first_item_textviewlist);
			viewHolder.separator = convertView.findViewById(R.id.garleza_home_choose_columns_wizard_first_item_separator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderFirstItem) convertView.getTag();
		}

		// This method only ever gets position 0, so the check is really whether any choice exists;
		// with none, the title and separator are hidden.
		if (position >=0 && position < chooseColumnsWizardItems.size()) {
			viewHolder.titleView.setText(mContext.getString(R.string.garleza_launcher_gridlauncher_choose_columns_wizard_title));
			// Same size source and argument 0 as the choice labels, so title and choices share one
			// text size.
			viewHolder.titleView.setTextSize( TextSizeWrapper.getTextSize(0));
			viewHolder.separator.setBackgroundColor(GarlezaThemeUtils.getForegroundColor(mContext));
			viewHolder.titleView.setVisibility(View.VISIBLE);
			viewHolder.separator.setVisibility(View.VISIBLE);
		} else {
			viewHolder.titleView.setVisibility(View.INVISIBLE);
			viewHolder.separator.setVisibility(View.INVISIBLE);
		};
		return convertView;
	}
	
	private View getViewOtherItem(int position, View convertView, ViewGroup parent) {
		ViewHolderOtherItem viewHolder;
		// Same holder-type rule as the title row: a title view passed in for recycling is replaced
		// by a fresh choice layout.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolderOtherItem)) {
			convertView = mInflater.inflate(R.layout.garleza_home_choose_columns_wizard_other_item, null);
			viewHolder = new ViewHolderOtherItem();
			viewHolder.imageView = (ScalableImageView)convertView.findViewById(R.id.garleza_home_choose_columns_wizard_imageview);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.garleza_home_choose_columns_wizard_checkbox);
			viewHolder.separator = convertView.findViewById(R.id.garleza_home_choose_columns_wizard_other_item_separator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderOtherItem)convertView.getTag();
		}
		
		// Row p maps to choice p-1, so with three choices rows 1 to 3 are filled and a row 4 would
		// take the hidden branch.
		if (position-1 >=0 && position-1 < chooseColumnsWizardItems.size()) {
			viewHolder.checkBox.setTextSize(TextSizeWrapper.getTextSize(0));
			viewHolder.checkBox.setText(" " + getLabelText(position-1));
	        Drawable drawable = mContext.getResources().getDrawable(getImageResource(position-1));
	        viewHolder.imageView.setImageDrawable(drawable);
			// updateColors is given the row position and subtracts one itself, so it must not
			// receive the choice index.
			updateColors(convertView, viewHolder, position);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.separator.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
			viewHolder.imageView.setVisibility(View.INVISIBLE);
			viewHolder.separator.setVisibility(View.INVISIBLE);
			
			// A hidden row still has its colours reset, because a recycled view may still carry
			// the swapped colours of a checked choice.
			int background = GarlezaThemeUtils.getBackgroundColor(mContext);
			
			convertView.setBackgroundColor(background);
			viewHolder.imageView.setBackgroundColor(background);
			viewHolder.checkBox.setBackgroundColor(background);
			viewHolder.separator.setBackgroundColor(background);
		}
		return convertView;
	}

	/**
	 * Expects a row position of 1 or more and indexes choice position-1 without a range check.
	 * Example: for a checked choice the background takes the theme foreground colour and the text
	 * takes the theme background colour, so the row shows inverted.
	 */
	private void updateColors(View parentView, ViewHolderOtherItem viewHolder, int position) {
		int background = 0;
		int foreground = 0;
		if (chooseColumnsWizardItems.get(position-1).checked) {
			background = GarlezaThemeUtils.getForegroundColor(mContext);
			foreground = GarlezaThemeUtils.getBackgroundColor(mContext);
		} else {
			background = GarlezaThemeUtils.getBackgroundColor(mContext);
			foreground = GarlezaThemeUtils.getForegroundColor(mContext);
		}
		
		parentView.setBackgroundColor(background);
		viewHolder.imageView.setBackgroundColor(background);
		viewHolder.checkBox.setBackgroundColor(background);
		viewHolder.checkBox.setTextColor(foreground);
		viewHolder.checkBox.setChecked(chooseColumnsWizardItems.get(position-1).checked);
		
		// The separator follows the text colour, so on a checked row it matches the label rather
		// than the theme foreground.
		viewHolder.separator.setBackgroundColor(foreground);
	}
	
	/**
	 * Child views of the title row, kept in the view's tag so getView can tell a title view from a
	 * choice view when recycling.
	 */
	static class ViewHolderFirstItem {
		TextView titleView;
		View separator;
	}
	
	static class ViewHolderOtherItem {
		ScalableImageView imageView;
		CheckBox checkBox;
		View separator;
	}
}
